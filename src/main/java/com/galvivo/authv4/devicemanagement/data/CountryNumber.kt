package com.galvivo.authv4.devicemanagement.data

/** the international calling codes a phone number can be entered with, and the code of each country */
object CountryNumber {
    /** ISO 3166 country code -> calling code */
    private val countryNumbers: Map<String, String> = (
        "KR:82 US:1 CA:1 JP:81 CN:86 TW:886 HK:852 MO:853 SG:65 MY:60 TH:66 VN:84 PH:63 ID:62 IN:91 AU:61 NZ:64 " +
        "GB:44 IE:353 FR:33 DE:49 IT:39 ES:34 PT:351 NL:31 BE:32 LU:352 CH:41 AT:43 SE:46 NO:47 DK:45 FI:358 IS:354 " +
        "PL:48 CZ:420 SK:421 HU:36 RO:40 BG:359 GR:30 TR:90 RU:7 KZ:7 UA:380 BY:375 IL:972 AE:971 SA:966 QA:974 EG:20 " +
        "ZA:27 NG:234 KE:254 MX:52 BR:55 AR:54 CL:56 CO:57 PE:51 VE:58 MN:976 KH:855 LA:856 MM:95 BD:880 PK:92 LK:94"
        ).split(" ").associate { it.substringBefore(':') to it.substringAfter(':') }

    /** each calling code once, in ascending order */
    val uniqueCountryNumber: List<String> = countryNumbers.values.distinct().sortedBy { it.toInt() }

    /** the index in [uniqueCountryNumber] of [countryCode]'s calling code, 0 when it is not known */
    fun findCountryNumberIndexFromCountryCode(countryCode: String?): Int =
        uniqueCountryNumber.indexOf(countryNumbers[countryCode?.uppercase()]).coerceAtLeast(0)
}
