package com.zalbedex.enums

enum class EAboutRowType { APP_VERSION, PRIVACY_POLICY, FIREBASE_TOKEN, CREDIT, WRITE_US }
