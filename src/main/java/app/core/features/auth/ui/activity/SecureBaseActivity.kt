package app.core.features.auth.ui.activity

/** The pre-login settings screen's base: the signed-out screens' base under the name it uses. */
typealias SecureBaseActivity = AppBaseActivity
