/*
 * Holds one shared table that turns shortcode text, such as ":task:" or " :p ", into the emoji
 * string to show in its place. The private fields are built from UTF-16 escapes, and the public
 * map pairs each key with one of those fields or with a string made on the spot from a single code
 * point. Nothing here searches or rewrites text, so any code that matches or replaces shortcodes
 * must use the keys exactly as written, with their colons, letter case and any surrounding spaces.
 * Several keys read the same field, so editing one field changes the output of every key that uses
 * it.
 */
package com.zoho.zohopulse.commonUtils.constants

/**
 * Singleton lookup table from shortcode text to emoji strings. Kotlin sets up the object once, on
 * first access, and runs the property initializers top to bottom. The map at the end reads the
 * private strings, so they must stay declared above it or the map would be built from values not
 * yet assigned.
 */
object EmojiHandler {
    /**
     * These values are UTF-16 escapes. A character beyond U+FFFF is written as a high surrogate
     * (D800–DBFF) followed by a low surrogate (DC00–DFFF). This value is one code point but has
     * length 2, and cutting it between the two halves leaves an invalid string.
     */
    private val calendar = "\uD83D\uDCC5"
    private val victory = "\u270C\uFE0F"
    private val task = "\u2611\uFE0F"
    private val doubt = "\uD83E\uDD14"
    private val report = "\uD83D\uDCCA"
    private val milestone = "\uD83D\uDEA9"
    /**
     * Read by both ":processor:" and ":laptop:", so changing this string changes what both
     * shortcodes produce.
     */
    private val laptop = "\uD83D\uDCBB"
    private val security = "\uD83D\uDEE1"
    private val server = "\uD83D\uDDC4"
    private val man_cycling = "\uD83D\uDEB4\u200D\u2642\uFE0F"
    private val woman_cycling = "\uD83D\uDEB4\u200D\u2640\uFE0F"
    /**
     * Same five-char layout as the cycling fields, built on a different base surrogate pair.
     */
    private val man_running = "\uD83C\uDFC3\u200D\u2642\uFE0F"
    private val woman_running = "\uD83C\uDFC3\u200D\u2640\uFE0F"
    private val man_swimming = "\uD83C\uDFCA\u200D\u2642\uFE0F"
    private val woman_swimming = "\uD83C\uDFCA\u200D\u2640\uFE0F"
    /**
     * A single character below U+FFFF with no surrogates, so length 1.
     */
    private val football = "\u26BD"
    /**
     * Read only by ":basketball:". The ":man-basketball:" key uses the separate man_basketball
     * field, which is a shorter char below U+FFFF plus a selector.
     */
    private val basketball = "\uD83C\uDFC0"
    /**
     * Shared by three keys, ":volleyball:", ":man-volleyball:" and ":woman-volleyball:", so all
     * three yield identical text.
     */
    private val volleyball = "\uD83C\uDFD0"
    /**
     * Read by ":badminton:" and ":badminton-play:"; both keys give the same two-char string.
     */
    private val badminton = "\uD83C\uDFBE"
    /**
     * Shared by ":shuttle:", ":woman-shuttle:" and ":man-shuttle:".
     */
    private val shuttle = "\uD83C\uDFF8"
    /**
     * Shared by ":table-tennis:", ":man-table-tennis:" and ":woman-table-tennis:".
     */
    private val table_tennis = "\uD83C\uDFD3"
    /**
     * One char below U+FFFF with no selector, so length 1. Read by ":baseball:" and
     * ":man-bowling:". The cricket_ball field further down holds an identical string, but it is a
     * separate field, and editing one does not change the other.
     */
    private val baseball = "\u26BE"
    /**
     * Read only by ":hockey:". The ":man-hockey:" key reads the longer man_hockey sequence.
     */
    private val hockey = "\uD83C\uDFD1"
    /**
     * A surrogate pair plus a variation selector, so length 3.
     */
    private val golf = "\uD83C\uDFCC\uFE0F"
    /**
     * Read by ":billiards:" and ":man-billiards:".
     */
    private val billiards = "\uD83C\uDFB1"
    private val chess = "\u265F\uFE0F"
    private val man_basketball = "\u26F9\uFE0F"
    /**
     * Read by three keys, ":man-cricket:", ":man-batting:" and ":cricket:", so all three produce
     * the same text.
     */
    private val cricket = "\uD83C\uDFCF"
    /**
     * Holds the same one-char string as baseball. String equality in Kotlin compares content, so
     * the two values are equal under ==.
     */
    private val cricket_ball = "\u26BE"
    private val man_hockey = "\uD83C\uDFCC\uFE0F\u200D\u2640\uFE0F"
    /**
     * The same three-char string as golf. The ":golf:" and ":man-golf:" keys read different fields
     * yet produce equal text.
     */
    private val man_golf = "\uD83C\uDFCC\uFE0F"
    private val man_throwing = "\uD83E\uDD3E\u200D\u2642\uFE0F\uFE0F"
    /**
     * Two surrogate pairs come before the joiner, so the length is 2 + 2 + 1 + 1 + 1 = 7. Any
     * trimming by char index must not split the pairs or the joined tail.
     */
    private val woman_gymnastics = "\uD83E\uDD38\uD83C\uDFFC\u200D\u2640\uFE0F"
    private val gold_medal = "\uD83E\uDD47"
    private val silver_medal = "\uD83E\uDD48"
    private val bronze_medal = "\uD83E\uDD49"
    /**
     * Five copies of one char below U+FFFF with a joiner between each pair of neighbours, so 5 + 4
     * = 9 chars and no surrogates. Whether it is drawn as one glyph or five depends on the font's
     * support for the joined sequence.
     */
    private val olympic_rings = "\u25EF\u200D\u25EF\u200D\u25EF\u200D\u25EF\u200D\u25EF"
    /**
     * Read by both ":high-jump:" and ":long-jump:".
     */
    private val jump = "\uD83E\uDD3B"
    /**
     * Read by the ":discus-throw:" key. The field name and the key are spelled differently, and
     * only the key text matters for lookup.
     */
    private val discuss_throw = "\uD83E\uDD4F"
    private val archery = "\uD83C\uDFF9"
    private val fencing = "\uD83E\uDD3A"
    private val shooting = "\uD83E\uDD46"
    /**
     * Backs the ":equestrian:" key. The field's own spelling plays no part in lookup.
     */
    private val equistrian = "\uD83C\uDFC7"
    private val canoeing = "\uD83D\uDEA3"
    private val yoga = "\uD83E\uDDD8"
    private val karate = "\uD83E\uDD4B"
    /**
     * Holds the same string as wrestling on the next line, so ":judo:" and ":wrestling:" produce
     * equal text from two separate fields.
     */
    private val judo = "\uD83E\uDD3C"
    private val wrestling = "\uD83E\uDD3C"
    /**
     * A surrogate pair, a joiner and one more character with no selector after it, so length 4.
     */
    private val weight_lifting = "\uD83C\uDFCB\u200D\u2642"
    /**
     * The same surrogate pair twice, so this value yields two glyphs and has length 4.
     */
    private val boxing = "\uD83E\uDD4A\uD83E\uDD4A"
    private val bug = "\uD83D\uDC1E"
    /**
     * Read by ":break-girl:", while man_dancing below backs ":break-boy:". Neither field name
     * appears in its key.
     */
    private val woman_dancing = "\uD83D\uDC83"
    /**
     * A single char below U+FFFF with no selector, so length 1. It is read by ":coffee-cup:".
     */
    private val coffee = "\u2615"
    /**
     * Read by ":food:". The meat field on the next line backs ":chicken:", which shows that key
     * text and field name need not agree.
     */
    private val food = "\uD83D\uDECE"
    private val meat = "\uD83C\uDF56"
    private val gift = "\uD83C\uDF81"
    private val champagne = "\uD83C\uDF7E"
    /**
     * Backs the ":party:" key.
     */
    private val clicking_glass = "\uD83E\uDD42"
    private val poop = "\uD83D\uDCA9"
    private val peanuts = "\uD83E\uDD5C"
    private val birthday_cake = "\uD83C\uDF82"
    private val fireworks = "\uD83C\uDF86"
    private val santa_hat = "\uD83C\uDF85"
    private val new_year_balloon = "\uD83C\uDF88"
    private val singing = "\uD83C\uDF99\uFE0F"
    private val man_dancing = "\uD83D\uDD7A"
    private val xmas_tree = "\uD83C\uDF84"
    private val masjid = "\uD83D\uDD4B"
    /**
     * Backs the ":medicine:" key.
     */
    private val pills = "\uD83D\uDC8A"
    /**
     * Holds the same string as pharmacy further down. The ":first-aid-box:" key reads this field
     * and ":pharmacy:" reads that one, so changing one leaves the other key's output as it was.
     */
    private val first_aid = "\uD83C\uDFE5"
    private val fire_extinguisher = "\uD83E\uDDEF"
    private val fire = "\uD83D\uDD25"
    private val flag = "\uD83C\uDFC1"
    private val target = "\uD83C\uDFAF"
    private val bicycle = "\uD83D\uDEB2"
    private val bike = "\uD83C\uDFCD\uFE0F"
    private val scooter = "\uD83D\uDEF5\uFE0F"
    private val car = "\uD83D\uDE97\uFE0F"
    private val taxi = "\uD83D\uDE95\uFE0F"
    private val bus = "\uD83D\uDE8D\uFE0F"
    private val train = "\uD83D\uDE9D\uFE0F"
    private val police_car = "\uD83D\uDE94"
    private val ambulance = "\uD83D\uDE91"
    private val fire_engine = "\uD83D\uDE92"
    /**
     * One character below U+FFFF plus a variation selector, so length 2.
     */
    private val aeroplane = "\u2708\uFE0F"
    private val ship = "\uD83D\uDEA2\uFE0F"
    private val americas = "\uD83C\uDF0E\uFE0F"
    private val europe_africa = "\uD83C\uDF0D"
    private val asia_pacific = "\uD83C\uDF0F"
    private val parking = "\uD83C\uDD7F\uFE0F"
    private val garden = "\uD83C\uDFDE\uFE0F\uFE0F"
    private val playground = "\u26F3\uFE0F\uFE0F"
    /**
     * Starts with the same surrogate pair as mailroom. The values of ":home:" and ":mailroom:"
     * differ only by home's two trailing selectors, so the two are not equal as strings.
     */
    private val home = "\uD83C\uDFE0\uFE0F\uFE0F"
    /**
     * Holds the same string as auditorium, so ":office:" and ":auditorium:" produce equal text.
     */
    private val office = "\uD83C\uDFE2"
    private val library = "\uD83D\uDCDA"
    private val auditorium = "\uD83C\uDFE2"
    private val store = "\uD83C\uDFEA"
    private val mailroom = "\uD83C\uDFE0"
    private val pharmacy = "\uD83C\uDFE5"
    private val gym = "\uD83E\uDDBE"
    /**
     * Each flag value is two surrogate pairs, so length 4. The order of the two pairs decides
     * which flag is drawn, and swapping them gives a different flag or none at all.
     */
    private val afganistan = "\uD83C\uDDE6\uD83C\uDDEB"
    private val aland_island = "\uD83C\uDDE6\uD83C\uDDFD"
    private val albania = "\uD83C\uDDE6\uD83C\uDDF1"
    private val algeria = "\uD83C\uDDE9\uD83C\uDDFF"
    private val american_samoa = "\uD83C\uDDE6\uD83C\uDDF8"
    private val andorra = "\uD83C\uDDE6\uD83C\uDDE9"
    private val angola = "\uD83C\uDDE6\uD83C\uDDF4"
    private val anguilla = "\uD83C\uDDE6\uD83C\uDDEE"
    /**
     * Backs the ":antarctica:" key, whose spelling differs from the field name.
     */
    private val antartica = "\uD83C\uDDE6\uD83C\uDDF6"
    /**
     * Backs the longer key ":antigua-and-barbuda:".
     */
    private val antigua = "\uD83C\uDDE6\uD83C\uDDEC"
    private val argentina = "\uD83C\uDDE6\uD83C\uDDF7"
    private val armenia = "\uD83C\uDDE6\uD83C\uDDF2"
    private val aruba = "\uD83C\uDDE6\uD83C\uDDFC"
    private val australia = "\uD83C\uDDE6\uD83C\uDDFA"
    private val austria = "\uD83C\uDDE6\uD83C\uDDF9"
    private val azerbaijan = "\uD83C\uDDE6\uD83C\uDDFF"
    private val bahamas = "\uD83C\uDDE7\uD83C\uDDF8"
    private val bahrain = "\uD83C\uDDE7\uD83C\uDDED"
    /**
     * Both surrogate pairs here are identical. The value still needs both of them and is still
     * length 4.
     */
    private val barbados = "\uD83C\uDDE7\uD83C\uDDE7"
    private val bangladesh = "\uD83C\uDDE7\uD83C\uDDE9"
    private val belarus = "\uD83C\uDDE7\uD83C\uDDFE"
    private val belgium = "\uD83C\uDDE7\uD83C\uDDEA"
    private val belize = "\uD83C\uDDE7\uD83C\uDDFF"
    private val benin = "\uD83C\uDDE7\uD83C\uDDEF"
    private val bermuda = "\uD83C\uDDE7\uD83C\uDDF2"
    private val bhutan = "\uD83C\uDDE7\uD83C\uDDF9"
    private val bolivia = "\uD83C\uDDE7\uD83C\uDDF4"
    private val bonaire = "\uD83C\uDDE7\uD83C\uDDF6"
    /**
     * Backs the ":bosnia-and-herzegovina:" key.
     */
    private val bosnia = "\uD83C\uDDE7\uD83C\uDDE6"
    private val botswana = "\uD83C\uDDE7\uD83C\uDDFC"
    private val brazil = "\uD83C\uDDE7\uD83C\uDDF7"
    /**
     * Backs ":british-indian-ocean-territory:", one of the longest keys in the map.
     */
    private val british_indian_ocean = "\uD83C\uDDEE\uD83C\uDDF4"
    private val british_virgin = "\uD83C\uDDFB\uD83C\uDDEC"
    /**
     * Backs ":brunei-darussalam:".
     */
    private val brunei = "\uD83C\uDDE7\uD83C\uDDF3"
    private val bulgaria = "\uD83C\uDDE7\uD83C\uDDEC"
    /**
     * Backs ":burkina-faso:".
     */
    private val burkina = "\uD83C\uDDE7\uD83C\uDDEB"
    private val burundi = "\uD83C\uDDE7\uD83C\uDDEE"
    private val cambodia = "\uD83C\uDDF0\uD83C\uDDED"
    private val canada = "\uD83C\uDDE8\uD83C\uDDE6"
    /**
     * Backs ":cape-verde:", which has a hyphen the field name lacks.
     */
    private val capeverde = "\uD83C\uDDE8\uD83C\uDDFB"
    private val central_african_republic = "\uD83C\uDDE8\uD83C\uDDEB"
    private val chad = "\uD83C\uDDF9\uD83C\uDDE9"
    private val chile = "\uD83C\uDDE8\uD83C\uDDF1"
    private val china = "\uD83C\uDDE8\uD83C\uDDF3"
    private val christmas_island = "\uD83C\uDDE8\uD83C\uDDFD"
    private val cocos = "\uD83C\uDDE8\uD83C\uDDE8"
    private val colombia = "\uD83C\uDDE8\uD83C\uDDF4"
    private val congo_kinshasa = "\uD83C\uDDE8\uD83C\uDDE9"
    private val congo = "\uD83C\uDDE8\uD83C\uDDEC"
    private val cook_islands = "\uD83C\uDDE8\uD83C\uDDF0"
    /**
     * Backs the ":costa-rica:" key, whose spelling differs from the field name.
     */
    private val coasta_rica = "\uD83C\uDDE8\uD83C\uDDF7"
    private val croatian = "\uD83C\uDDED\uD83C\uDDF7"
    private val cuba = "\uD83C\uDDE8\uD83C\uDDFA"
    private val curacao = "\uD83C\uDDE8\uD83C\uDDFC"
    private val cyprus = "\uD83C\uDDE8\uD83C\uDDFE"
    /**
     * Backs ":czech-republic:", whose spelling differs from the field name.
     */
    private val czeh_republic = "\uD83C\uDDE8\uD83C\uDDFF"
    private val denmark = "\uD83C\uDDE9\uD83C\uDDF0"
    private val djibouti = "\uD83C\uDDE9\uD83C\uDDEF"
    private val dominican_republic = "\uD83C\uDDE9\uD83C\uDDF4"
    /**
     * Holds the same string as timor_leste. The ":east-timor:" and ":timor-leste:" keys read
     * different fields but produce equal text.
     */
    private val east_timor = "\uD83C\uDDF9\uD83C\uDDF1"
    private val ecuador = "\uD83C\uDDEA\uD83C\uDDE8"
    private val egypt = "\uD83C\uDDEA\uD83C\uDDEC"
    private val el_salvador = "\uD83C\uDDF8\uD83C\uDDFB"
    private val england = "\uD83C\uDFF4\uDB40\uDC67\uDB40\uDC62\uDB40\uDC65\uDB40\uDC6E\uDB40\uDC67\uDB40\uDC7F"
    private val equatorial_guinea = "\uD83C\uDDEC\uD83C\uDDF6"
    private val eritrea = "\uD83C\uDDEA\uD83C\uDDF7"
    private val estonia = "\uD83C\uDDEA\uD83C\uDDEA"
    private val ethiopia = "\uD83C\uDDEA\uD83C\uDDF9"
    /**
     * Backs the ":european-union:" key.
     */
    private val europian_union = "\uD83C\uDDEA\uD83C\uDDFA"
    private val india = "\uD83C\uDDEE\uD83C\uDDF3"
    private val pakistan = "\uD83C\uDDF5\uD83C\uDDF0"
    private val philippines = "\uD83C\uDDF5\uD83C\uDDED"
    private val pitcairn = "\uD83C\uDDF5\uD83C\uDDF3"
    private val puerto_rico = "\uD83C\uDDF5\uD83C\uDDF7"
    private val poland = "\uD83C\uDDF5\uD83C\uDDF1"
    private val papua_new_guinea = "\uD83C\uDDF5\uD83C\uDDEC"
    private val peru = "\uD83C\uDDF5\uD83C\uDDEA"
    private val panama = "\uD83C\uDDF5\uD83C\uDDE6"
    private val oman = "\uD83C\uDDF4\uD83C\uDDF2"
    /**
     * Backs ":new-zealand:", which has a hyphen the field name lacks.
     */
    private val newzealand = "\uD83C\uDDF3\uD83C\uDDFF"
    private val niue = "\uD83C\uDDF3\uD83C\uDDFA"
    private val nauru = "\uD83C\uDDF3\uD83C\uDDF7"
    private val nepal = "\uD83C\uDDF3\uD83C\uDDF5"
    /**
     * Read by two keys, ":northern-norway:" and ":norway:", so both give the same flag string.
     */
    private val norway = "\uD83C\uDDF3\uD83C\uDDF4"
    private val netherlands = "\uD83C\uDDF3\uD83C\uDDF1"
    /**
     * Holds the same string as new_calidonia further down. The ":new-caledonia:" key reads this
     * field.
     */
    private val new_caledonia = "\uD83C\uDDF3\uD83C\uDDE8"
    private val nicaragua = "\uD83C\uDDF3\uD83C\uDDEE"
    private val nigeria = "\uD83C\uDDF3\uD83C\uDDEC"
    private val norfolk_island = "\uD83C\uDDF3\uD83C\uDDEB"
    private val niger = "\uD83C\uDDF3\uD83C\uDDEA"
    /**
     * Holds the same four chars as new_caledonia. Editing either field leaves the other unchanged.
     */
    private val new_calidonia = "\uD83C\uDDF3\uD83C\uDDE8"
    private val namibia = "\uD83C\uDDF3\uD83C\uDDE6"
    private val mozambique = "\uD83C\uDDF2\uD83C\uDDFF"
    private val malaysia = "\uD83C\uDDF2\uD83C\uDDFE"
    private val mexico = "\uD83C\uDDF2\uD83C\uDDFD"
    private val micronesia = "\uD83C\uDDEB\uD83C\uDDF2"
    private val malawi = "\uD83C\uDDF2\uD83C\uDDFC"
    private val maldives = "\uD83C\uDDF2\uD83C\uDDFB"
    private val mauritius = "\uD83C\uDDF2\uD83C\uDDFA"
    private val mayotte = "\uD83C\uDDFE\uD83C\uDDF9"
    private val malta = "\uD83C\uDDF2\uD83C\uDDF9"
    private val montserrat = "\uD83C\uDDF2\uD83C\uDDF8"
    private val mauritania = "\uD83C\uDDF2\uD83C\uDDF7"
    private val martinique = "\uD83C\uDDF2\uD83C\uDDF6"
    /**
     * Holds the same string as northern_mariana. The ":northern-mariana:" key reads that later
     * field, not this one.
     */
    private val northern_mariana_islands = "\uD83C\uDDF2\uD83C\uDDF5"
    /**
     * Holds the same string as macau, which is the field the ":macau:" key reads.
     */
    private val macao_sar_china = "\uD83C\uDDF2\uD83C\uDDF4"
    /**
     * Holds the same string as mongolia, which is the field the ":mongolia:" key reads.
     */
    private val mangolia = "\uD83C\uDDF2\uD83C\uDDF3"
    private val myanmar = "\uD83C\uDDF2\uD83C\uDDF2"
    private val mali = "\uD83C\uDDF2\uD83C\uDDF1"
    /**
     * Holds the same string as macedonia, which is the field the ":macedonia:" key reads.
     */
    private val northern_macidonia = "\uD83C\uDDF2\uD83C\uDDF0"
    private val marshall_islands = "\uD83C\uDDF2\uD83C\uDDED"
    private val madagascar = "\uD83C\uDDF2\uD83C\uDDEC"
    private val st_martin = "\uD83C\uDDF2\uD83C\uDDEB"
    private val montenegro = "\uD83C\uDDF2\uD83C\uDDEA"
    private val moldova = "\uD83C\uDDF2\uD83C\uDDE9"
    private val monaco = "\uD83C\uDDF2\uD83C\uDDE8"
    private val mongolia = "\uD83C\uDDF2\uD83C\uDDF3"
    private val morocco = "\uD83C\uDDF2\uD83C\uDDE6"
    private val libya = "\uD83C\uDDF1\uD83C\uDDFE"
    private val latvia = "\uD83C\uDDF1\uD83C\uDDFB"
    private val luxembourg = "\uD83C\uDDF1\uD83C\uDDFA"
    private val macau = "\uD83C\uDDF2\uD83C\uDDF4"
    private val macedonia = "\uD83C\uDDF2\uD83C\uDDF0"
    private val lithuania = "\uD83C\uDDF1\uD83C\uDDF9"
    private val lesotho = "\uD83C\uDDF1\uD83C\uDDF8"
    private val liberia = "\uD83C\uDDF1\uD83C\uDDF7"
    /**
     * Backs the ":sri-lanka:" key.
     */
    private val srilanka = "\uD83C\uDDF1\uD83C\uDDF0"
    private val liechtenstein = "\uD83C\uDDF1\uD83C\uDDEE"
    /**
     * Backs ":saint-lucia:", which spells the prefix in full.
     */
    private val st_lucia = "\uD83C\uDDF1\uD83C\uDDE8"
    private val saint_vincent_and_the_grenadines = "\uD83C\uDDFB\uD83C\uDDE8"
    private val saint_pierre_and_miquelon = "\uD83C\uDDF5\uD83C\uDDF2"
    private val samoa = "\uD83C\uDDFC\uD83C\uDDF8"
    private val san_marino = "\uD83C\uDDF8\uD83C\uDDF2"
    private val sao_tome_and_principe = "\uD83C\uDDF8\uD83C\uDDF9"
    private val senegal = "\uD83C\uDDF8\uD83C\uDDF3"
    private val sierra_leone = "\uD83C\uDDF8\uD83C\uDDF1"
    private val lebanon = "\uD83C\uDDF1\uD83C\uDDE7"
    private val laos = "\uD83C\uDDF1\uD83C\uDDE6"
    private val kazakhstan = "\uD83C\uDDF0\uD83C\uDDFF"
    private val cayman_islands = "\uD83C\uDDF0\uD83C\uDDFE"
    private val kuwait = "\uD83C\uDDF0\uD83C\uDDFC"
    private val kyrgyzstan = "\uD83C\uDDF0\uD83C\uDDEC"
    /**
     * Backs ":south-korea:", and n_korea on the next line backs ":north-korea:".
     */
    private val s_korea = "\uD83C\uDDF0\uD83C\uDDF7"
    private val n_korea = "\uD83C\uDDF0\uD83C\uDDF5"
    /**
     * Same tag form as above: base pair, five tag characters, closing pair, length 14.
     */
    private val northern_ireland = "\uD83C\uDFF4\uDB40\uDC67\uDB40\uDC62\uDB40\uDC6E\uDB40\uDC69\uDB40\uDC72\uDB40\uDC7F"
    private val northern_mariana = "\uD83C\uDDF2\uD83C\uDDF5"
    /**
     * Backs ":saint-kitts-and-nevis:".
     */
    private val st_kitts_nevis = "\uD83C\uDDF0\uD83C\uDDF3"
    private val comoros = "\uD83C\uDDF0\uD83C\uDDF2"
    private val kiribati = "\uD83C\uDDF0\uD83C\uDDEE"
    private val kosovo = "\uD83C\uDDFD\uD83C\uDDF0"
    /**
     * Holds the same string as kyrgyzstan, which is the field the ":kyrgyzstan:" key reads.
     */
    private val kyrgystan = "\uD83C\uDDF0\uD83C\uDDEC"
    private val kenya = "\uD83C\uDDF0\uD83C\uDDEA"
    private val japan = "\uD83C\uDDEF\uD83C\uDDF5"
    private val jordan = "\uD83C\uDDEF\uD83C\uDDF4"
    private val jamaica = "\uD83C\uDDEF\uD83C\uDDF2"
    private val jersey = "\uD83C\uDDEF\uD83C\uDDEA"
    private val italy = "\uD83C\uDDEE\uD83C\uDDF9"
    private val ivory_coast = "\uD83C\uDDE8\uD83C\uDDEE"
    private val iceland = "\uD83C\uDDEE\uD83C\uDDF8"
    private val iran = "\uD83C\uDDEE\uD83C\uDDF7"
    private val iraq = "\uD83C\uDDEE\uD83C\uDDF6"
    private val isle_of_man = "\uD83C\uDDEE\uD83C\uDDF2"
    private val israel = "\uD83C\uDDEE\uD83C\uDDF1"
    private val ireland = "\uD83C\uDDEE\uD83C\uDDEA"
    private val indonesia = "\uD83C\uDDEE\uD83C\uDDE9"
    private val canary_islands = "\uD83C\uDDEE\uD83C\uDDE8"
    private val hungary = "\uD83C\uDDED\uD83C\uDDFA"
    private val haiti = "\uD83C\uDDED\uD83C\uDDF9"
    private val honduras = "\uD83C\uDDED\uD83C\uDDF3"
    private val greece = "\uD83C\uDDEC\uD83C\uDDF7"
    private val greenland = "\uD83C\uDDEC\uD83C\uDDF1"
    private val grenada = "\uD83C\uDDEC\uD83C\uDDE9"
    private val guadeloupe = "\uD83C\uDDEC\uD83C\uDDF5"
    private val guernsey = "\uD83C\uDDEC\uD83C\uDDEC"
    private val guatemala = "\uD83C\uDDEC\uD83C\uDDF9"
    private val guinea_bissau = "\uD83C\uDDEC\uD83C\uDDFC"
    private val guinea = "\uD83C\uDDEC\uD83C\uDDF3"
    private val guyana = "\uD83C\uDDEC\uD83C\uDDFE"
    private val hong_kong = "\uD83C\uDDED\uD83C\uDDF0"
    private val georgia = "\uD83C\uDDEC\uD83C\uDDEA"
    private val france = "\uD83C\uDDEB\uD83C\uDDF7"
    private val fiji = "\uD83C\uDDEB\uD83C\uDDEF"
    private val finland = "\uD83C\uDDEB\uD83C\uDDEE"
    /**
     * Read by both ":french-polynesia:" and ":tahiti:".
     */
    private val french_polynesia = "\uD83C\uDDF5\uD83C\uDDEB"
    private val french_southern = "\uD83C\uDDF9\uD83C\uDDEB"
    private val spain = "\uD83C\uDDEA\uD83C\uDDF8"
    private val germany = "\uD83C\uDDE9\uD83C\uDDEA"
    private val gibraltar = "\uD83C\uDDEC\uD83C\uDDEE"
    private val portugal = "\uD83C\uDDF5\uD83C\uDDF9"
    private val palau = "\uD83C\uDDF5\uD83C\uDDFC"
    private val palestinian_territory = "\uD83C\uDDF5\uD83C\uDDF8"
    private val paraguay = "\uD83C\uDDF5\uD83C\uDDFE"
    private val qatar = "\uD83C\uDDF6\uD83C\uDDE6"
    private val reunion = "\uD83C\uDDF7\uD83C\uDDEA"
    private val romania = "\uD83C\uDDF7\uD83C\uDDF4"
    private val serbia = "\uD83C\uDDF7\uD83C\uDDF8"
    private val russia = "\uD83C\uDDF7\uD83C\uDDFA"
    private val rwanda = "\uD83C\uDDF7\uD83C\uDDFC"
    private val saint_barthelemy = "\uD83C\uDDE7\uD83C\uDDF1"
    private val saudi_arabia = "\uD83C\uDDF8\uD83C\uDDE6"
    private val solomon_islands = "\uD83C\uDDF8\uD83C\uDDE7"
    private val seychelles = "\uD83C\uDDF8\uD83C\uDDE8"
    private val sudan = "\uD83C\uDDF8\uD83C\uDDE9"
    private val suriname = "\uD83C\uDDF8\uD83C\uDDF7"
    private val svalbard = "\uD83C\uDDF8\uD83C\uDDEF"
    private val sweden = "\uD83C\uDDF8\uD83C\uDDEA"
    private val switzerland = "\uD83C\uDDE8\uD83C\uDDED"
    private val singapore = "\uD83C\uDDF8\uD83C\uDDEC"
    /**
     * Same tag form but with four tag characters before the closing one, so length 2 + 5 × 2 = 12.
     */
    private val sint_eustatius = "\uD83C\uDFF4\uDB40\uDC62\uDB40\uDC71\uDB40\uDC73\uDB40\uDC65\uDB40\uDC7F"
    private val sint_maarten = "\uD83C\uDDF8\uD83C\uDDFD"
    private val slovakia = "\uD83C\uDDF8\uD83C\uDDF0"
    private val slovenia = "\uD83C\uDDF8\uD83C\uDDEE"
    private val south_georgia = "\uD83C\uDDEC\uD83C\uDDF8"
    /**
     * Another flag whose two surrogate pairs are identical, so the value is still length 4.
     */
    private val south_sudan = "\uD83C\uDDF8\uD83C\uDDF8"
    private val somalia = "\uD83C\uDDF8\uD83C\uDDF4"
    private val syria = "\uD83C\uDDF8\uD83C\uDDFE"
    private val thailand = "\uD83C\uDDF9\uD83C\uDDED"
    /**
     * Equal to east_timor as a string. The ":timor-leste:" key reads this field.
     */
    private val timor_leste = "\uD83C\uDDF9\uD83C\uDDF1"
    private val togo = "\uD83C\uDDF9\uD83C\uDDEC"
    private val tokelau = "\uD83C\uDDF9\uD83C\uDDF0"
    private val tonga = "\uD83C\uDDF9\uD83C\uDDF4"
    private val trinidad_and_tobago = "\uD83C\uDDF9\uD83C\uDDF9"
    private val tunisia = "\uD83C\uDDF9\uD83C\uDDF3"
    private val turkmenistan = "\uD83C\uDDF9\uD83C\uDDF2"
    private val turks_and_caicos = "\uD83C\uDDF9\uD83C\uDDE8"
    private val tuvalu = "\uD83C\uDDF9\uD83C\uDDFB"
    private val tajikistan = "\uD83C\uDDF9\uD83C\uDDEF"
    private val tanzania = "\uD83C\uDDF9\uD83C\uDDFF"
    private val turkey = "\uD83C\uDDF9\uD83C\uDDF7"
    private val taiwan = "\uD83C\uDDF9\uD83C\uDDFC"
    private val ukraine = "\uD83C\uDDFA\uD83C\uDDE6"
    /**
     * Backs the ":united-arab-emirates:" key.
     */
    private val united_arab_emirates = "\uD83C\uDDE6\uD83C\uDDEA"
    /**
     * A plain two-pair flag of length 4, while england, scotland, wales and northern_ireland use
     * the longer tag form. So ":united-kingdom:" yields 4 chars and ":england:" yields 14.
     */
    private val united_kingdom = "\uD83C\uDDEC\uD83C\uDDE7"
    /**
     * Backs ":united-states-minor-outlying-islands:", the longest key in the map.
     */
    private val united_states_minor_outlying_islands = "\uD83C\uDDFA\uD83C\uDDF2"
    private val uruguay = "\uD83C\uDDFA\uD83C\uDDFE"
    private val uganda = "\uD83C\uDDFA\uD83C\uDDEC"
    private val united_states = "\uD83C\uDDFA\uD83C\uDDF8"
    private val uzbekistan = "\uD83C\uDDFA\uD83C\uDDFF"
    private val vatican_city = "\uD83C\uDDFB\uD83C\uDDE6"
    private val venezuela = "\uD83C\uDDFB\uD83C\uDDEA"
    private val vietnam = "\uD83C\uDDFB\uD83C\uDDF3"
    /**
     * Same tag form with five tag characters and the closing pair, length 14.
     */
    private val wales = "\uD83C\uDFF4\uDB40\uDC67\uDB40\uDC62\uDB40\uDC77\uDB40\uDC6C\uDB40\uDC73\uDB40\uDC7F"
    /**
     * Backs the ":wallis-and-futuna:" key.
     */
    private val wallis_and_futuna = "\uD83C\uDDFC\uD83C\uDDEB"
    private val yemen = "\uD83C\uDDFE\uD83C\uDDEA"
    private val south_africa = "\uD83C\uDDFF\uD83C\uDDE6"
    private val zambia = "\uD83C\uDDFF\uD83C\uDDF2"
    private val zimbabwe = "\uD83C\uDDFF\uD83C\uDDFC"
    /**
     * Same tag form with five tag characters and the closing pair, length 14.
     */
    private val scotland = "\uD83C\uDFF4\uDB40\uDC67\uDB40\uDC62\uDB40\uDC73\uDB40\uDC63\uDB40\uDC74\uDB40\uDC7F"


    /**
     * Lookups match the whole key exactly: colons, letter case and spaces all count. So " :p "
     * matches only with one space on each side, and ":V:" needs its own entry beside ":v:".
     * HashMap.get returns null for any key not listed. Every code point passed to
     * Character.toChars is above 0xFFFF, so each such entry yields two chars; ":smile:", for
     * example, has length 2. The map is a public mutable HashMap shared by every caller, its
     * iteration order does not follow this listing, and it has no locking.
     */
    val unicodes: HashMap<String, String> = hashMapOf(
        ":smile:" to String(Character.toChars(0x1F642)),
        ":happy:" to String(Character.toChars(0x1F600)),
        ":joy:" to String(Character.toChars(0x1F602)),
        ":grin:" to String(Character.toChars(0x1F604)),
        ":cool:" to String(Character.toChars(0x1F60E)),
        ":love:" to String(Character.toChars(0x1F60D)),
        ":curious:" to String(Character.toChars(0x1F632)),
        ":awe:" to String(Character.toChars(0x1F632)),
        ":thinking:" to String(Character.toChars(0x1F914)),
        ":search:" to String(Character.toChars(0x1F50D)),
        ":idea:" to String(Character.toChars(0x1F4A1)),
        ":wink:" to String(Character.toChars(0x1F609)),
        " :p " to String(Character.toChars(0X1F61B)),
        ":relaxed:" to String(Character.toChars(0X1F60C)),
        ":angel:" to String(Character.toChars(0X1F607)),
        ":yummy:" to String(Character.toChars(0x1F60B)),
        ":yuck:" to String(Character.toChars(0X1F92E)),
        ":sad:" to String(Character.toChars(0X1F61F)),
        ":blush:" to String(Character.toChars(0X1F60A)),
        ":upset:" to String(Character.toChars(0X1F61E)),
        " D: " to String(Character.toChars(0X1F613)),
        " :-S " to String(Character.toChars(0X1F616)),
        " :-s " to String(Character.toChars(0X1F616)),
        "-.-" to String(Character.toChars(0X1F616)),
        ":angry:" to String(Character.toChars(0X1F620)),
        ":tensed:" to String(Character.toChars(0X1F621)),
        ":tired:" to String(Character.toChars(0X1F62B)),
        ":bored:" to String(Character.toChars(0X1F612)),
        ":sleepy:" to String(Character.toChars(0X1F634)),
        ":jealous:" to String(Character.toChars(0X1F620)),
        ":evil:" to String(Character.toChars(0X1F47F)),
        ":facepalm:" to String(Character.toChars(0X1F926)),
        ":surprise:" to String(Character.toChars(0X1F632)),
        ":faint:" to String(Character.toChars(0X1F635)),
        ":headache:" to String(Character.toChars(0X1F92F)),
        "+o(" to String(Character.toChars(0X1F912)),
        ":injured:" to String(Character.toChars(0X1F915)),
        ":neutral:" to String(Character.toChars(0X1F610)),
        ":smirk:" to String(Character.toChars(0X1F60F)),
        ":shutup:" to String(Character.toChars(0X1F910)),
        ":feeling-warm:" to String(Character.toChars(0X1F975)),
        ":feeling-cold:" to String(Character.toChars(0X1F976)),
        ":+1:" to String(Character.toChars(0X1F44D)),
        ":-1:" to String(Character.toChars(0X1F44E)),
        " ?D " to (String(Character.toChars(0X1F914))),
        ":namaste:" to String(Character.toChars(0X1F64F)),
        ":super:" to String(Character.toChars(0X1F44C)),
        ":yoyo:" to String(Character.toChars(0X1F91F)),
        ":raising-hand:" to String(Character.toChars(0X1F64B)),
        ":v:" to victory,
        ":V:" to victory,
        ":clap:" to String(Character.toChars(0X1F44F)),
        ":bye-bye:" to String(Character.toChars(0X1F44B)),
        ":thug:" to String(Character.toChars(0X1F44A)),
        ":flexed-biceps:" to String(Character.toChars(0X1F4AA)),
        ":report:" to report,
        ":task:" to task,
        ":bug:" to bug,
        ":milestone:" to milestone,
        ":processor:" to laptop,
        ":laptop:" to laptop,
        ":calendar:" to calendar,
        ":security:" to security,
        ":server:" to server,
        ":man-cycling:" to man_cycling,
        ":woman-cycling:" to woman_cycling,
        ":man-running:" to man_running,
        ":woman-running:" to woman_running,
        ":man-swimming:" to man_swimming,
        ":woman-swimming:" to woman_swimming,
        ":football:" to football,
        ":basketball:" to basketball,
        ":volleyball:" to volleyball,
        ":badminton:" to badminton,
        ":shuttle:" to shuttle,
        ":table-tennis:" to table_tennis,
        ":baseball:" to baseball,
        ":hockey:" to hockey,
        ":golf:" to golf,
        ":billiards:" to billiards,
        ":chess:" to chess,
        ":man-football:" to football,
        ":man-basketball:" to man_basketball,
        ":man-volleyball:" to volleyball,
        ":woman-volleyball:" to volleyball,
        ":badminton-play:" to badminton,
        ":woman-shuttle:" to shuttle,
        ":man-shuttle:" to shuttle,
        ":man-table-tennis:" to table_tennis,
        ":woman-table-tennis:" to table_tennis,
        ":man-cricket:" to cricket,
        ":man-bowling:" to baseball,
        ":man-batting:" to cricket,
        ":cricket:" to cricket,
        ":man-throwing:" to man_throwing,
        ":man-hockey:" to man_hockey,
        ":man-golf:" to man_golf,
        ":woman-gymnastics:" to woman_gymnastics,
        ":man-billiards:" to billiards,
        ":man-chess:" to chess,
        ":foos-ball:" to String(Character.toChars(0X1F600)),
        ":gold-medal:" to gold_medal,
        ":silver-medal:" to silver_medal,
        ":bronze-medal:" to bronze_medal,
        ":olympic-rings:" to olympic_rings,
        ":hurdles:" to String(Character.toChars(0X1F600)),
        ":high-jump:" to jump,
        ":long-jump:" to jump,
        ":pola-valut:" to String(Character.toChars(0X1F600)),
        ":discus-throw:" to discuss_throw,
        ":hammer-throw:" to String(Character.toChars(0X1F600)),
        ":javelin-throw:" to String(Character.toChars(0X1F600)),
        ":boxing:" to boxing,
        ":fencing:" to fencing,
        ":wrestling:" to wrestling,
        ":weight-lifting:" to weight_lifting,
        ":judo:" to judo,
        ":archery:" to archery,
        ":shooting:" to shooting,
        ":equestrian:" to equistrian,
        ":canoeing:" to canoeing,
        ":diving:" to String(Character.toChars(0X1F600)),
        ":rhythmic-gymnastics:" to woman_gymnastics,
        ":yoga:" to yoga,
        ":karate:" to karate,
        ":coffee-cup:" to coffee,
        ":food:" to food,
        ":chicken:" to meat,
        ":gift-box:" to gift,
        ":party:" to clicking_glass,
        ":poop:" to poop,
        ":peanuts:" to peanuts,
        ":birthday:" to birthday_cake,
        ":fireworks:" to fireworks,
        ":santa-hat:" to santa_hat,
        ":new-year:" to new_year_balloon,
        ":singing:" to singing,
        ":masjid:" to masjid,
        ":first-aid-box:" to first_aid,
        ":xmas-tree:" to xmas_tree,
        ":break-boy:" to man_dancing,
        ":break-girl:" to woman_dancing,
        ":medicine:" to pills,
        ":bicycle:" to bicycle,
        ":sports-bike:" to bike,
        ":cruiser-bike:" to bike,
        ":motor-scooter:" to scooter,
        ":car:" to car,
        ":taxi:" to taxi,
        ":bus:" to bus,
        ":train:" to train,
        ":police-car:" to police_car,
        ":ambulance:" to ambulance,
        ":fire-extinguisher:" to fire_extinguisher,
        ":fire:" to fire,
        ":flag:" to flag,
        ":target:" to target,
        ":fire-engine:" to fire_engine,
        ":passenger-ship:" to ship,
        ":americas:" to americas,
        ":europeafrica:" to europe_africa,
        ":asiapacific:" to asia_pacific,
        ":parking:" to parking,
        ":garden:" to garden,
        ":playground:" to playground,
        ":home:" to home,
        ":office:" to office,
        ":library:" to library,
        ":auditorium:" to auditorium,
        ":store:" to store,
        ":mailroom:" to mailroom,
        ":pharmacy:" to pharmacy,
        ":gym:" to gym,
        ":aeroplane:" to aeroplane,
        ":afghanistan:" to afganistan,
        ":aland-islands:" to aland_island,
        ":albania:" to albania,
        ":algeria:" to algeria,
        ":american-samoa:" to american_samoa,
        ":andorra:" to andorra,
        ":angola:" to angola,
        ":anguilla:" to anguilla,
        ":antarctica:" to antartica,
        ":antigua-and-barbuda:" to antigua,
        ":argentina:" to argentina,
        ":armenia:" to armenia,
        ":aruba:" to aruba,
        ":australia:" to australia,
        ":austria:" to austria,
        ":azerbaijan:" to azerbaijan,
        ":bahamas:" to bahamas,
        ":bahrain:" to bahrain,
        ":bangladesh:" to bangladesh,
        ":barbados:" to barbados,
        ":belarus:" to belarus,
        ":belgium:" to belgium,
        ":belize:" to belize,
        ":benin:" to benin,
        ":bermuda:" to bermuda,
        ":bhutan:" to bhutan,
        ":bolivia:" to bolivia,
        ":bonaire:" to bonaire,
        ":bosnia-and-herzegovina:" to bosnia,
        ":botswana:" to botswana,
        ":brazil:" to brazil,
        ":british-indian-ocean-territory:" to british_indian_ocean,
        ":british-virgin:" to british_virgin,
        ":brunei-darussalam:" to brunei,
        ":bulgaria:" to bulgaria,
        ":burkina-faso:" to burkina,
        ":burundi:" to burundi,
        ":cambodia:" to cambodia,
        ":canada:" to canada,
        ":cape-verde:" to capeverde,
        ":central-african-republic:" to central_african_republic,
        ":chad:" to chad,
        ":chile:" to chile,
        ":china:" to china,
        ":christmas-island:" to christmas_island,
        ":cocos:" to cocos,
        ":colombia:" to colombia,
        ":congo-kinshasa:" to congo_kinshasa,
        ":comoros:" to comoros,
        ":congo:" to congo,
        ":cook-islands:" to cook_islands,
        ":costa-rica:" to coasta_rica,
        ":croatian:" to croatian,
        ":cuba:" to cuba,
        ":curacao:" to curacao,
        ":cyprus:" to cyprus,
        ":czech-republic:" to czeh_republic,
        ":denmark:" to denmark,
        ":djibouti:" to djibouti,
        ":dominican-republic:" to dominican_republic,
        ":east-timor:" to east_timor,
        ":ecuador:" to ecuador,
        ":egypt:" to egypt,
        ":el-salvador:" to el_salvador,
        ":england:" to england,
        ":equatorial-guinea:" to equatorial_guinea,
        ":eritrea:" to eritrea,
        ":estonia:" to estonia,
        ":ethiopia:" to ethiopia,
        ":european-union:" to europian_union,
        ":fiji:" to fiji,
        ":finland:" to finland,
        ":french-polynesia:" to french_polynesia,
        ":french-southern:" to french_southern,
        ":georgia:" to georgia,
        ":germany:" to germany,
        ":gibraltar:" to gibraltar,
        ":greece:" to greece,
        ":greenland:" to greenland,
        ":grenada:" to grenada,
        ":guadeloupe:" to guadeloupe,
        ":guernsey:" to guernsey,
        ":guatemala:" to guatemala,
        ":guinea-bissau:" to guinea_bissau,
        ":guinea:" to guinea,
        ":guyana:" to guyana,
        ":haiti:" to haiti,
        ":honduras:" to honduras,
        ":hong-kong:" to hong_kong,
        ":hungary:" to hungary,
        ":iceland:" to iceland,
        ":india:" to india,
        ":indonesia:" to indonesia,
        ":iran:" to iran,
        ":iraq:" to iraq,
        ":ireland:" to ireland,
        ":isle-of-man:" to isle_of_man,
        ":israel:" to israel,
        ":italy:" to italy,
        ":ivory-coast:" to ivory_coast,
        ":jamaica:" to jamaica,
        ":japan:" to japan,
        ":jersey:" to jersey,
        ":jordan:" to jordan,
        ":kazakhstan:" to kazakhstan,
        ":kenya:" to kenya,
        ":kiribati:" to kiribati,
        ":kosovo:" to kosovo,
        ":kuwait:" to kuwait,
        ":kyrgyzstan:" to kyrgyzstan,
        ":laos:" to laos,
        ":latvia:" to latvia,
        ":lebanon:" to lebanon,
        ":lesotho:" to lesotho,
        ":liberia:" to liberia,
        ":libya:" to libya,
        ":liechtenstein:" to liechtenstein,
        ":lithuania:" to lithuania,
        ":luxembourg:" to luxembourg,
        ":macau:" to macau,
        ":macedonia:" to macedonia,
        ":madagascar:" to madagascar,
        ":malawi:" to malawi,
        ":malaysia:" to malaysia,
        ":maldives:" to maldives,
        ":mali:" to mali,
        ":malta:" to malta,
        ":marshall-islands:" to marshall_islands,
        ":martinique:" to martinique,
        ":mauritania:" to mauritania,
        ":mauritius:" to mauritius,
        ":mayotte:" to mayotte,
        ":mexico:" to mexico,
        ":micronesia:" to micronesia,
        ":moldova:" to moldova,
        ":monaco:" to monaco,
        ":mongolia:" to mongolia,
        ":montenegro:" to montenegro,
        ":montserrat:" to montserrat,
        ":morocco:" to morocco,
        ":mozambique:" to mozambique,
        ":myanmar:" to myanmar,
        ":namibia:" to namibia,
        ":nauru:" to nauru,
        ":nepal:" to nepal,
        ":netherlands:" to netherlands,
        ":new-caledonia:" to new_caledonia,
        ":new-zealand:" to newzealand,
        ":nicaragua:" to nicaragua,
        ":niger:" to niger,
        ":nigeria:" to nigeria,
        ":niue:" to niue,
        ":norfolk-island:" to norfolk_island,
        ":north-korea:" to n_korea,
        ":northern-ireland:" to northern_ireland,
        ":northern-mariana:" to northern_mariana,
        ":northern-norway:" to norway,
        ":norway:" to norway,
        ":oman:" to oman,
        ":pakistan:" to pakistan,
        ":palau:" to palau,
        ":palestinian-territory:" to palestinian_territory,
        ":papua-new-guinea:" to papua_new_guinea,
        ":paraguay:" to paraguay,
        ":peru:" to peru,
        ":panama:" to panama,
        ":philippines:" to philippines,
        ":pitcairn:" to pitcairn,
        ":poland:" to poland,
        ":portugal:" to portugal,
        ":puerto-rico:" to puerto_rico,
        ":qatar:" to qatar,
        ":reunion:" to reunion,
        ":romania:" to romania,
        ":russia:" to russia,
        ":rwanda:" to rwanda,
        ":saint-barthelemy:" to saint_barthelemy,
        ":saint-kitts-and-nevis:" to st_kitts_nevis,
        ":saint-lucia:" to st_lucia,
        ":saint-vincent-and-the-grenadines:" to saint_vincent_and_the_grenadines,
        ":saint-pierre-and-miquelon:" to saint_pierre_and_miquelon,
        ":samoa:" to samoa,
        ":san-marino:" to san_marino,
        ":sao-tome-and-principe:" to sao_tome_and_principe,
        ":saudi-arabia:" to saudi_arabia,
        ":scotland:" to scotland,
        ":senegal:" to senegal,
        ":serbia:" to serbia,
        ":seychelles:" to seychelles,
        ":sierra-leone:" to sierra_leone,
        ":singapore:" to singapore,
        ":sint-eustatius:" to sint_eustatius,
        ":sint-maarten:" to sint_maarten,
        ":slovakia:" to slovakia,
        ":slovenia:" to slovenia,
        ":solomon-islands:" to solomon_islands,
        ":somalia:" to somalia,
        ":south-africa:" to south_africa,
        ":south-georgia:" to south_georgia,
        ":south-korea:" to s_korea,
        ":south-sudan:" to south_sudan,
        ":spain:" to spain,
        ":sri-lanka:" to srilanka,
        ":sudan:" to sudan,
        ":suriname:" to suriname,
        ":svalbard:" to svalbard,
        ":sweden:" to sweden,
        ":switzerland:" to switzerland,
        ":syria:" to syria,
        ":tahiti:" to french_polynesia,
        ":taiwan:" to taiwan,
        ":tajikistan:" to tajikistan,
        ":tanzania:" to tanzania,
        ":thailand:" to thailand,
        ":timor-leste:" to timor_leste,
        ":togo:" to togo,
        ":tokelau:" to tokelau,
        ":tonga:" to tonga,
        ":trinidad-and-tobago:" to trinidad_and_tobago,
        ":tunisia:" to tunisia,
        ":turkey:" to turkey,
        ":turkmenistan:" to turkmenistan,
        ":turks-and-caicos:" to turks_and_caicos,
        ":tuvalu:" to tuvalu,
        ":uganda:" to uganda,
        ":united-arab-emirates:" to united_arab_emirates,
        ":united-kingdom:" to united_kingdom,
        ":united-states-minor-outlying-islands:" to united_states_minor_outlying_islands,
        ":uruguay:" to uruguay,
        ":uzbekistan:" to uzbekistan,
        ":venezuela:" to venezuela,
        ":vietnam:" to vietnam,
        ":wales:" to wales,
        ":wallis-and-futuna:" to wallis_and_futuna,
        ":yemen:" to yemen,
        ":zambia:" to zambia,
        ":zimbabwe:" to zimbabwe,
    )
}
