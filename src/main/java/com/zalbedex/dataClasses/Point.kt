package com.zalbedex.dataClasses

data class Point(val x: Int, val y: Int)
