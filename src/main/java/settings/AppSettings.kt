package settings

import javax.inject.Inject
import javax.inject.Singleton

/** The K screens' app-wide settings holder; injected where the screens and adapters take it. */
@Singleton
class AppSettings @Inject constructor()
