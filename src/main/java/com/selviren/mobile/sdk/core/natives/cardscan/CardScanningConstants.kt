package com.selviren.mobile.sdk.core.natives.cardscan

object CardScanningConstants {

    /** Bundle parameters that can be given to the activity */
    const val KEY_SESSION_ID = "session_id"

}
