package com.galvivo.core.configuration

/**
 * Languages the SDK's views are shown in; value is the language code servers and resources use.
 */
enum class HiveLanguage(val value: String) {
    LanguageAR("ar"),
    LanguageDE("de"),
    LanguageEN("en"),
    LanguageES("es"),
    LanguageFR("fr"),
    LanguageIN("in"),
    LanguageIT("it"),
    LanguageJA("ja"),
    LanguageKO("ko"),
    LanguagePT("pt"),
    LanguageRU("ru"),
    LanguageTH("th"),
    LanguageTR("tr"),
    LanguageVI("vi"),
    LanguageZHS("zh-hans"),
    LanguageZHT("zh-hant");
}
