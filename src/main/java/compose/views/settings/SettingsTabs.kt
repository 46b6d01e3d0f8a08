package compose.views.settings

/** The tabs of the settings screen. */
enum class SettingsTabs { Settings, About }
