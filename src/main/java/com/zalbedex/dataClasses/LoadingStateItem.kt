package com.zalbedex.dataClasses

/** The loading row a list shows until its items arrive. */
class LoadingStateItem
