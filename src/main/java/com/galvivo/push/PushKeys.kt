package com.galvivo.push

/** keys of the push settings kept on the device (base.Property) */
internal object PushKeys {
    const val REGID_FCM = "push.regid_fcm"
    const val REGID_AMAZON = "push.regid_amazon"
    const val REGID_FACEBOOK = "push.regid_facebook"
    const val FCM_SENDER_ID = "push.fcm_sender_id"
    const val IS_AGREE_NOTICE = "push.is_agree_notice"
    const val IS_AGREE_NIGHT = "push.is_agree_night"
    const val IS_REMOTE_ENABLED_ON_RUNNING = "push.is_remote_enabled_on_running"
    const val IS_LOCAL_ENABLED_ON_RUNNING = "push.is_local_enabled_on_running"
    const val USE_PUSH = "push.use_push"
    const val USE_SOUND = "push.use_sound"
    const val USE_VIB = "push.use_vib"

    /** the token last registered with the push server, per remote push type */
    const val SENT_TOKEN = "push.sent_token."

    /** the local pushes scheduled (JSON object by notice id) */
    const val LOCAL_PUSHES = "push.local_pushes"
}
