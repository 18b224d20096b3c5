/*
 * Converts Document objects to and from JSON with Moshi, translating between JSON keys such as
 * "nbViews" or "categ_Id" and the Kotlin property names. Reading streams each known key into a
 * local variable and records which constructor parameters appeared in three bit masks. It then
 * calls Document's default-argument constructor by reflection, so absent keys take their declared
 * defaults, and assigns the four properties that constructor does not take afterwards. Writing
 * emits every property in a fixed key order. The delegate adapters are fetched from Moshi once per
 * instance, and the reflected constructor is looked up on the first parse and cached.
 */
package com.talberex.common.models

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

import java.lang.reflect.Constructor

/**
 * Needs the Moshi instance only at construction, to fetch the delegate adapters for each field
 * type. After that it keeps no per-call state apart from the cached constructor, so one instance
 * serves repeated reads and writes.
 */
class DocumentJsonAdapter(moshi: Moshi) : JsonAdapter<Document>() {
    /**
     * Each key's position in this list is the number selectName returns, and the when branches in
     * fromJson are keyed by those numbers. Inserting, removing or reordering a key therefore
     * shifts every later branch. Keys match exactly, case included, so "categ_Id" and "categ_id"
     * are different keys. The same spellings are repeated by hand in toJson.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("id", "user", "title",
        "url_vigweb", "description", "categ_Id",
        "categ_Name", "url_content", "type", "childs", "child_count",
        "content", "tags", "dateTimeInserted", "dateTimeModified",
        "dateTimeCreated", "dateTimeOriginal", "artist", "copyright",
        "duration", "gpsLongitude", "gpsLatitude", "locationName",
        "model", "lensModel", "focalLength", "apertureValue",
        "isoSpeedRatings", "nbViews", "nbLikes", "nbShares", "width",
        "height", "state", "state_Description", "discoverability", "like",
        "view", "new", "isAdult", "isInventory", "follow", "webViewUrl",
        "deepLink", "prev", "next", "progress", "totalDuration", "project",
        "period", "fieldPartner", "rulesURL", "giftContest", "nbVotes",
        "vote", "dateTimeStart", "dateTimeEnd", "dateTimeTop", "premium",
        "subscribed", "support", "contest", "cta", "commentaryNumber",
        "commentaries", "subtitleOnTop", "shutterSpeedValue",
        "displayTranslation", "seek", "translatedText", "translatedTitle")

    /**
     * The third argument only labels the lookup in Moshi's error reports; this one adapter serves
     * every non-null String property, not just id.
     */
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java,
        emptySet(), "id")

    private val userAdapter: JsonAdapter<User> = moshi.adapter(User::class.java,
        emptySet(), "user")

    /**
     * Same Java type as stringAdapter; the nullable Kotlin type lets optional String properties
     * receive null without a null check.
     */
    private val nullableStringAdapter: JsonAdapter<String?> =
        moshi.adapter(String::class.java, emptySet(), "title")

    /**
     * Elements of childs are read and written by whatever adapter Moshi supplies for Document, so
     * nested documents are handled element by element inside this list.
     */
    private val listOfDocumentAdapter: JsonAdapter<List<Document>> = moshi.adapter(Types.newParameterizedType(
        List::class.java, Document::class.java), emptySet(), "childs")

    /**
     * Int::class.java is the primitive int class, used for properties that may not be null;
     * nullableIntAdapter below asks for the boxed type through javaObjectType instead.
     */
    private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java,
        emptySet(), "childCount")

    private val nullableListOfStringAdapter: JsonAdapter<List<String>?> =
        moshi.adapter(Types.newParameterizedType(List::class.java, String::class.java), emptySet(), "tags")

    /**
     * javaObjectType requests the boxed Double, so the coordinates may be null when read and when
     * written.
     */
    private val nullableDoubleAdapter: JsonAdapter<Double?> =
        moshi.adapter(Double::class.javaObjectType, emptySet(), "gpsLongitude")

    private val nullableIntAdapter: JsonAdapter<Int?> =
        moshi.adapter(Int::class.javaObjectType, emptySet(), "discoverability")

    private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.java,
        emptySet(), "like")

    private val nullableBooleanAdapter: JsonAdapter<Boolean?> =
        moshi.adapter(Boolean::class.javaObjectType, emptySet(), "isInventory")

    private val longAdapter: JsonAdapter<Long> = moshi.adapter(Long::class.java,
        emptySet(), "progress")

    /**
     * Reads the "commentaries" key into the comments property; the label "comments" is the Kotlin
     * name, not the JSON key.
     */
    private val nullableListOfCommentAdapter: JsonAdapter<List<Comment>?> =
        moshi.adapter(Types.newParameterizedType(List::class.java, Comment::class.java),
                emptySet(), "comments")

    private val nullableLongAdapter: JsonAdapter<Long?> =
        moshi.adapter(Long::class.javaObjectType, emptySet(), "seek")

    @Volatile
    private var constructorRef: Constructor<Document>? = null

    /**
     * The capacity of 30 only sizes the builder, and "GeneratedJsonAdapter(Document)" is exactly
     * 30 characters long.
     */
    override fun toString(): String = buildString(30) {
        append("GeneratedJsonAdapter(").append("Document").append(')')
    }

    /**
     * Reads one JSON object into a Document in three phases. First it scans keys into locals while
     * clearing mask bits, then it builds the object through the reflected default-argument
     * constructor, and finally it applies the four properties that constructor does not take. It
     * throws if id or user is missing, or if a key bound to a non-null property holds JSON null.
     * Unknown keys are skipped rather than rejected.
     */
    override fun fromJson(reader: JsonReader): Document {
        reader.beginObject()
        // The locals mirror the constructor parameters in order. Their starting values do not set
        // defaults: when a key is absent its mask bit stays set, and the constructor substitutes
        // the declared default.
        var id: String? = null
        var user: User? = null
        var title: String? = null
        var urlVigWeb: String? = null
        var description: String? = null
        var categoryId: String? = null
        var categoryName: String? = null
        var urlContent: String? = null
        var type: String? = null
        var childs: List<Document>? = null
        // Starts at 0 rather than null because the matching constructor parameter is a primitive
        // int. Reflection cannot pass null into a primitive slot, so an absent child_count still
        // needs a boxed value here, even though the constructor then uses the default instead.
        var childCount: Int? = 0
        var content: String? = null
        var tags: List<String>? = null
        var dateTimeInserted: String? = null
        var dateTimeModified: String? = null
        var dateTimeCreated: String? = null
        var dateTimeOriginal: String? = null
        var artist: String? = null
        var copyright: String? = null
        var duration: String? = null
        var gpsLongitude: Double? = null
        var gpsLatitude: Double? = null
        var locationName: String? = null
        var model: String? = null
        var lensModel: String? = null
        var focalLength: String? = null
        var apertureValue: String? = null
        var isoSpeedRatings: String? = null
        var numberViews: Int? = 0
        var numberLikes: Int? = 0
        var numberShares: Int? = 0
        var width: Int? = 0
        var height: Int? = 0
        var state: String? = null
        var stateDescription: String? = null
        var discoverability: Int? = null
        // False is the same placeholder for a primitive boolean parameter; isInventory below stays
        // null because its parameter is the boxed Boolean type.
        var like: Boolean? = false
        var view: Boolean? = false
        var new: Boolean? = false
        var isAdult: Boolean? = false
        var isInventory: Boolean? = null
        var follow: Boolean? = false
        var webViewUrl: String? = null
        var deepLink: String? = null
        var previous: String? = null
        var next: String? = null
        // progress and totalDuration map to primitive long parameters, hence the 0L placeholders.
        var progress: Long? = 0L
        var totalDuration: Long? = 0L
        var project: String? = null
        var period: String? = null
        var fieldPartner: String? = null
        var rulesUrl: String? = null
        var giftsContest: List<String>? = null
        var numberVotes: Int? = null
        var vote: Boolean? = null
        var dateTimeStart: String? = null
        var dateTimeEnd: String? = null
        var dateTimeTop: String? = null
        var premium: Boolean? = false
        var subscribed: Boolean? = false
        var support: Boolean? = null
        var contestId: String? = null
        var cta: String? = null
        var numberComments: Int? = null
        var comments: List<Comment>? = null
        var subtitleOnTop: Boolean? = false
        var shutterSpeed: String? = null
        // Null here means the key was not seen. displayTranslation is not a constructor parameter,
        // and its key is read with the non-null adapter, so an explicit JSON null throws; that
        // lets null serve as the absence flag.
        var displayTranslation: Boolean? = null
        // seek, translatedText and translatedTitle accept JSON null as a real value, so null
        // cannot mean absent for them; each gets a separate flag that records whether its key
        // appeared.
        var seek: Long? = null
        var seekSet = false
        var translatedText: String? = null
        var translatedTextSet = false
        var translatedTitle: String? = null
        var translatedTitleSet = false
        // Each cleared bit marks a constructor parameter that was present in the JSON.
        var mask0 = -1
        var mask1 = -1
        var mask2 = -1
        // If a key repeats, the later value overwrites the earlier one; clearing a bit that is
        // already cleared changes nothing.
        while (reader.hasNext()) {
            // Returns the key's index in options, or -1 for a name not listed there.
            when (reader.selectName(options)) {
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    // skipValue is needed as well as skipName; otherwise the reader would still
                    // sit on the unknown key's value when the loop asks for the next name.
                    reader.skipValue()
                }

                // A JSON null for id throws a JsonDataException at once, naming both the property
                // and the JSON key. An id key that never appears is caught later, when the
                // constructor arguments are assembled.
                0 -> id = stringAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("id",
                        "id", reader)
                1 -> user = userAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("user",
                        "user", reader)
                2 -> {
                    title = nullableStringAdapter.fromJson(reader)
                    // Worked example: title is parameter 2, and 0xfffffffb is all ones except bit
                    // 2. So -1 and 0xfffffffb leaves mask0 with only bit 2 cleared, and the
                    // constructor takes the parsed title even if the JSON gave null. The literal
                    // exceeds the Int range, hence toInt().
                    mask0 = mask0 and 0xfffffffb.toInt()
                }
                3 -> {
                    urlVigWeb = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffff7.toInt()
                }
                4 -> {
                    description = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xffffffef.toInt()
                }
                5 -> {
                    categoryId = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xffffffdf.toInt()
                }
                6 -> {
                    categoryName = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xffffffbf.toInt()
                }
                7 -> {
                    urlContent = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xffffff7f.toInt()
                }
                8 -> {
                    type = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffeff.toInt()
                }
                // childs rejects JSON null, so a document's children are either absent, giving the
                // declared default, or a real list.
                9 -> {
                    childs = listOfDocumentAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("childs",
                            "childs", reader)
                    mask0 = mask0 and 0xfffffdff.toInt()
                }
                // The JSON key is "child_count" while the property is childCount; both names
                // appear in the error if the value is null.
                10 -> {
                    childCount = intAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("childCount",
                            "child_count", reader)
                    mask0 = mask0 and 0xfffffbff.toInt()
                }
                11 -> {
                    content = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffff7ff.toInt()
                }
                12 -> {
                    tags = nullableListOfStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xffffefff.toInt()
                }
                13 -> {
                    dateTimeInserted = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xffffdfff.toInt()
                }
                14 -> {
                    dateTimeModified = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xffffbfff.toInt()
                }
                15 -> {
                    dateTimeCreated = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xffff7fff.toInt()
                }
                16 -> {
                    dateTimeOriginal = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffeffff.toInt()
                }
                17 -> {
                    artist = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffdffff.toInt()
                }
                18 -> {
                    copyright = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffbffff.toInt()
                }
                19 -> {
                    duration = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfff7ffff.toInt()
                }
                20 -> {
                    gpsLongitude = nullableDoubleAdapter.fromJson(reader)
                    mask0 = mask0 and 0xffefffff.toInt()
                }
                21 -> {
                    gpsLatitude = nullableDoubleAdapter.fromJson(reader)
                    mask0 = mask0 and 0xffdfffff.toInt()
                }
                22 -> {
                    locationName = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xffbfffff.toInt()
                }
                23 -> {
                    model = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xff7fffff.toInt()
                }
                24 -> {
                    lensModel = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfeffffff.toInt()
                }
                25 -> {
                    focalLength = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfdffffff.toInt()
                }
                26 -> {
                    apertureValue = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfbffffff.toInt()
                }
                27 -> {
                    isoSpeedRatings = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xf7ffffff.toInt()
                }
                28 -> {
                    numberViews = intAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("numberViews",
                            "nbViews", reader)
                    mask0 = mask0 and 0xefffffff.toInt()
                }
                29 -> {
                    numberLikes = intAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("numberLikes",
                            "nbLikes", reader)
                    mask0 = mask0 and 0xdfffffff.toInt()
                }
                30 -> {
                    numberShares = intAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("numberShares",
                            "nbShares", reader)
                    mask0 = mask0 and 0xbfffffff.toInt()
                }
                31 -> {
                    width = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("width",
                        "width", reader)
                    // Bit 31 is the sign bit. 0x7fffffff already fits in an Int, so unlike the
                    // other masks it needs no toInt().
                    mask0 = mask0 and 0x7fffffff
                }
                32 -> {
                    height = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("height",
                        "height", reader)
                    // height is parameter 32, the first one in mask1, so it clears bit 0 there;
                    // bit numbering restarts in each mask.
                    mask1 = mask1 and 0xfffffffe.toInt()
                }
                33 -> {
                    state = nullableStringAdapter.fromJson(reader)
                    mask1 = mask1 and 0xfffffffd.toInt()
                }
                34 -> {
                    stateDescription = nullableStringAdapter.fromJson(reader)
                    mask1 = mask1 and 0xfffffffb.toInt()
                }
                35 -> {
                    discoverability = nullableIntAdapter.fromJson(reader)
                    mask1 = mask1 and 0xfffffff7.toInt()
                }
                36 -> {
                    like = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("like",
                        "like", reader)
                    mask1 = mask1 and 0xffffffef.toInt()
                }
                37 -> {
                    view = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("view",
                        "view", reader)
                    mask1 = mask1 and 0xffffffdf.toInt()
                }
                38 -> {
                    new = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("new",
                        "new", reader)
                    mask1 = mask1 and 0xffffffbf.toInt()
                }
                39 -> {
                    isAdult = booleanAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("isAdult",
                            "isAdult", reader)
                    mask1 = mask1 and 0xffffff7f.toInt()
                }
                40 -> {
                    isInventory = nullableBooleanAdapter.fromJson(reader)
                    mask1 = mask1 and 0xfffffeff.toInt()
                }
                41 -> {
                    follow = booleanAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("follow",
                            "follow", reader)
                    mask1 = mask1 and 0xfffffdff.toInt()
                }
                42 -> {
                    webViewUrl = nullableStringAdapter.fromJson(reader)
                    mask1 = mask1 and 0xfffffbff.toInt()
                }
                43 -> {
                    deepLink = nullableStringAdapter.fromJson(reader)
                    mask1 = mask1 and 0xfffff7ff.toInt()
                }
                44 -> {
                    previous = nullableStringAdapter.fromJson(reader)
                    mask1 = mask1 and 0xffffefff.toInt()
                }
                45 -> {
                    next = nullableStringAdapter.fromJson(reader)
                    mask1 = mask1 and 0xffffdfff.toInt()
                }
                46 -> {
                    progress = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull("progress",
                        "progress", reader)
                    mask1 = mask1 and 0xffffbfff.toInt()
                }
                47 -> {
                    totalDuration = longAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("totalDuration",
                            "totalDuration", reader)
                    mask1 = mask1 and 0xffff7fff.toInt()
                }
                48 -> {
                    project = nullableStringAdapter.fromJson(reader)
                    mask1 = mask1 and 0xfffeffff.toInt()
                }
                49 -> {
                    period = nullableStringAdapter.fromJson(reader)
                    mask1 = mask1 and 0xfffdffff.toInt()
                }
                50 -> {
                    fieldPartner = nullableStringAdapter.fromJson(reader)
                    mask1 = mask1 and 0xfffbffff.toInt()
                }
                51 -> {
                    rulesUrl = nullableStringAdapter.fromJson(reader)
                    mask1 = mask1 and 0xfff7ffff.toInt()
                }
                52 -> {
                    giftsContest = nullableListOfStringAdapter.fromJson(reader)
                    mask1 = mask1 and 0xffefffff.toInt()
                }
                53 -> {
                    numberVotes = nullableIntAdapter.fromJson(reader)
                    mask1 = mask1 and 0xffdfffff.toInt()
                }
                54 -> {
                    vote = nullableBooleanAdapter.fromJson(reader)
                    mask1 = mask1 and 0xffbfffff.toInt()
                }
                55 -> {
                    dateTimeStart = nullableStringAdapter.fromJson(reader)
                    mask1 = mask1 and 0xff7fffff.toInt()
                }
                56 -> {
                    dateTimeEnd = nullableStringAdapter.fromJson(reader)
                    mask1 = mask1 and 0xfeffffff.toInt()
                }
                57 -> {
                    dateTimeTop = nullableStringAdapter.fromJson(reader)
                    mask1 = mask1 and 0xfdffffff.toInt()
                }
                58 -> {
                    premium = booleanAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("premium",
                            "premium", reader)
                    mask1 = mask1 and 0xfbffffff.toInt()
                }
                59 -> {
                    subscribed = booleanAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("subscribed",
                            "subscribed", reader)
                    mask1 = mask1 and 0xf7ffffff.toInt()
                }
                60 -> {
                    support = nullableBooleanAdapter.fromJson(reader)
                    mask1 = mask1 and 0xefffffff.toInt()
                }
                61 -> {
                    contestId = nullableStringAdapter.fromJson(reader)
                    mask1 = mask1 and 0xdfffffff.toInt()
                }
                62 -> {
                    cta = nullableStringAdapter.fromJson(reader)
                    mask1 = mask1 and 0xbfffffff.toInt()
                }
                63 -> {
                    numberComments = nullableIntAdapter.fromJson(reader)
                    mask1 = mask1 and 0x7fffffff
                }
                64 -> {
                    comments = nullableListOfCommentAdapter.fromJson(reader)
                    // comments is parameter 64 and opens mask2 at bit 0; shutterSpeed, at 66, is
                    // the last parameter with a bit.
                    mask2 = mask2 and 0xfffffffe.toInt()
                }
                65 -> {
                    subtitleOnTop = booleanAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("subtitleOnTop",
                            "subtitleOnTop", reader)
                    mask2 = mask2 and 0xfffffffd.toInt()
                }
                66 -> {
                    shutterSpeed = nullableStringAdapter.fromJson(reader)
                    mask2 = mask2 and 0xfffffffb.toInt()
                }
                // Clears no mask bit because displayTranslation is set on the finished object, not
                // passed to the constructor.
                67 -> displayTranslation = booleanAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("displayTranslation",
                        "displayTranslation", reader)
                68 -> {
                    seek = nullableLongAdapter.fromJson(reader)
                    // The flag is set even when the value read is null, so an explicit null
                    // replaces the object's own seek value.
                    seekSet = true
                }
                69 -> {
                    translatedText = nullableStringAdapter.fromJson(reader)
                    // Same scheme for translatedText and translatedTitle: the key's presence, not
                    // a non-null value, decides whether the parsed value is applied.
                    translatedTextSet = true
                }
                70 -> {
                    translatedTitle = nullableStringAdapter.fromJson(reader)
                    translatedTitleSet = true
                }
                else -> {
                }
            }
        }
        // Checks that the object is closed and leaves the reader after it, ready for the caller's
        // next token.
        reader.endObject()
        // Reads the volatile field once into a local so the null check and the later use see the
        // same reference.
        var localConstructor = constructorRef
        if (localConstructor == null) {
            // The parameter list must match Document's default-argument constructor exactly. It
            // holds the 67 property types in order, each primitive or boxed as declared
            // (Int::class.javaPrimitiveType for childCount, Int::class.javaObjectType for
            // discoverability). These are followed by one int mask per 32 parameters, three here,
            // and the DefaultConstructorMarker. Any mismatch makes the lookup throw
            // NoSuchMethodException on the first parse.
            localConstructor =
                Document::class.java.getDeclaredConstructor(String::class.java,
                        User::class.java, String::class.java, String::class.java,
                        String::class.java, String::class.java, String::class.java,
                        String::class.java, String::class.java, List::class.java,
                        Int::class.javaPrimitiveType, String::class.java,
                        List::class.java, String::class.java, String::class.java,
                        String::class.java, String::class.java, String::class.java,
                        String::class.java, String::class.java, Double::class.javaObjectType,
                        Double::class.javaObjectType, String::class.java, String::class.java,
                        String::class.java, String::class.java, String::class.java,
                        String::class.java,
                        Int::class.javaPrimitiveType, Int::class.javaPrimitiveType,
                        Int::class.javaPrimitiveType, Int::class.javaPrimitiveType,
                        Int::class.javaPrimitiveType, String::class.java, String::class.java,
                        Int::class.javaObjectType, Boolean::class.javaPrimitiveType,
                        Boolean::class.javaPrimitiveType, Boolean::class.javaPrimitiveType,
                        Boolean::class.javaPrimitiveType, Boolean::class.javaObjectType,
                        Boolean::class.javaPrimitiveType, String::class.java,
                        String::class.java, String::class.java, String::class.java,
                        Long::class.javaPrimitiveType, Long::class.javaPrimitiveType,
                        String::class.java, String::class.java, String::class.java,
                        String::class.java, List::class.java, Int::class.javaObjectType,
                        Boolean::class.javaObjectType, String::class.java,
                        String::class.java, String::class.java,
                        Boolean::class.javaPrimitiveType, Boolean::class.javaPrimitiveType,
                        Boolean::class.javaObjectType, String::class.java,
                        String::class.java, Int::class.javaObjectType, List::class.java,
                        Boolean::class.javaPrimitiveType, String::class.java,
                        Int::class.javaPrimitiveType, Int::class.javaPrimitiveType,
                        Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
                    // Stored only after a successful lookup, so a failed lookup is tried again on
                    // the next call.
                    constructorRef = it
                }
        }
        // Arguments go in constructor order, and a missing id or user throws through
        // missingProperty before any object is built. Example: JSON with only id, user and title
        // leaves every bit of mask0 set except bit 2. The object gets the parsed title, and every
        // other parameter with a default takes it. The trailing null fills the marker slot.
        val result = localConstructor!!.newInstance(
                id ?: throw Util.missingProperty("id", "id", reader),
                user ?: throw Util.missingProperty("user", "user", reader),
                title,
                urlVigWeb,
                description,
                categoryId,
                categoryName,
                urlContent,
                type,
                childs,
                childCount,
                content,
                tags,
                dateTimeInserted,
                dateTimeModified,
                dateTimeCreated,
                dateTimeOriginal,
                artist,
                copyright,
                duration,
                gpsLongitude,
                gpsLatitude,
                locationName,
                model,
                lensModel,
                focalLength,
                apertureValue,
                isoSpeedRatings,
                numberViews,
                numberLikes,
                numberShares,
                width,
                height,
                state,
                stateDescription,
                discoverability,
                like,
                view,
                new,
                isAdult,
                isInventory,
                follow,
                webViewUrl,
                deepLink,
                previous,
                next,
                progress,
                totalDuration,
                project,
                period,
                fieldPartner,
                rulesUrl,
                giftsContest,
                numberVotes,
                vote,
                dateTimeStart,
                dateTimeEnd,
                dateTimeTop,
                premium,
                subscribed,
                support,
                contestId,
                cta,
                numberComments,
                comments,
                subtitleOnTop,
                shutterSpeed,
                mask0,
                mask1,
                mask2,
                null)
        // An absent displayTranslation, still null, keeps the value the constructed object already
        // has; a present true or false overwrites it.
        result.displayTranslation = displayTranslation ?: result.displayTranslation
        // With seekSet, an explicit JSON null overwrites seek; without it the object's own value
        // stays.
        result.seek = if (seekSet) seek else result.seek
        // The translated fields follow the seek rule, so {"translatedText": null} clears the text
        // while an omitted key leaves it as constructed.
        result.translatedText = if (translatedTextSet) translatedText else result.translatedText
        result.translatedTitle = if (translatedTitleSet) translatedTitle else result.translatedTitle
        return result
    }

    /**
     * Writes one JSON object with every property in a fixed order, using the key spellings that
     * options uses for reading. Properties without a constructor parameter, such as seek, are
     * written like the rest, so reading the output back restores them through the assignments
     * after construction.
     */
    override fun toJson(writer: JsonWriter, value: Document?) {
        // Does not accept null itself; a caller that may hold a null Document must wrap this
        // adapter with nullSafe(), which writes JSON null instead of calling here.
        if (value == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        // Keys are written literally here and must stay in step with the options list, or a
        // document written by this adapter would not be read back into the same properties.
        writer.name("id")
        stringAdapter.toJson(writer, value.id)
        writer.name("user")
        userAdapter.toJson(writer, value.user)
        writer.name("title")
        // Nullable properties go through nullable adapters; whether a null is emitted as "title":
        // null or dropped entirely depends on the writer's serializeNulls setting.
        nullableStringAdapter.toJson(writer, value.title)
        writer.name("url_vigweb")
        nullableStringAdapter.toJson(writer, value.urlVigWeb)
        writer.name("description")
        nullableStringAdapter.toJson(writer, value.description)
        writer.name("categ_Id")
        nullableStringAdapter.toJson(writer, value.categoryId)
        writer.name("categ_Name")
        nullableStringAdapter.toJson(writer, value.categoryName)
        writer.name("url_content")
        nullableStringAdapter.toJson(writer, value.urlContent)
        writer.name("type")
        nullableStringAdapter.toJson(writer, value.type)
        writer.name("childs")
        // Written with the non-null list adapter, matching the read side, which rejects JSON null
        // for childs.
        listOfDocumentAdapter.toJson(writer, value.childs)
        writer.name("child_count")
        intAdapter.toJson(writer, value.childCount)
        writer.name("content")
        nullableStringAdapter.toJson(writer, value.content)
        writer.name("tags")
        nullableListOfStringAdapter.toJson(writer, value.tags)
        writer.name("dateTimeInserted")
        nullableStringAdapter.toJson(writer, value.dateTimeInserted)
        writer.name("dateTimeModified")
        nullableStringAdapter.toJson(writer, value.dateTimeModified)
        writer.name("dateTimeCreated")
        nullableStringAdapter.toJson(writer, value.dateTimeCreated)
        writer.name("dateTimeOriginal")
        nullableStringAdapter.toJson(writer, value.dateTimeOriginal)
        writer.name("artist")
        nullableStringAdapter.toJson(writer, value.artist)
        writer.name("copyright")
        nullableStringAdapter.toJson(writer, value.copyright)
        writer.name("duration")
        nullableStringAdapter.toJson(writer, value.duration)
        writer.name("gpsLongitude")
        nullableDoubleAdapter.toJson(writer, value.gpsLongitude)
        writer.name("gpsLatitude")
        nullableDoubleAdapter.toJson(writer, value.gpsLatitude)
        writer.name("locationName")
        nullableStringAdapter.toJson(writer, value.locationName)
        writer.name("model")
        nullableStringAdapter.toJson(writer, value.model)
        writer.name("lensModel")
        nullableStringAdapter.toJson(writer, value.lensModel)
        writer.name("focalLength")
        nullableStringAdapter.toJson(writer, value.focalLength)
        writer.name("apertureValue")
        nullableStringAdapter.toJson(writer, value.apertureValue)
        writer.name("isoSpeedRatings")
        nullableStringAdapter.toJson(writer, value.isoSpeedRatings)
        // The Kotlin name is numberViews and the JSON key is nbViews. Similar renamings apply
        // below to likes, shares, prev, rulesURL, giftContest, nbVotes, contest, commentaryNumber,
        // commentaries and shutterSpeedValue.
        writer.name("nbViews")
        intAdapter.toJson(writer, value.numberViews)
        writer.name("nbLikes")
        intAdapter.toJson(writer, value.numberLikes)
        writer.name("nbShares")
        intAdapter.toJson(writer, value.numberShares)
        writer.name("width")
        intAdapter.toJson(writer, value.width)
        writer.name("height")
        intAdapter.toJson(writer, value.height)
        writer.name("state")
        nullableStringAdapter.toJson(writer, value.state)
        writer.name("state_Description")
        nullableStringAdapter.toJson(writer, value.stateDescription)
        writer.name("discoverability")
        nullableIntAdapter.toJson(writer, value.discoverability)
        writer.name("like")
        booleanAdapter.toJson(writer, value.like)
        writer.name("view")
        booleanAdapter.toJson(writer, value.view)
        writer.name("new")
        booleanAdapter.toJson(writer, value.new)
        writer.name("isAdult")
        booleanAdapter.toJson(writer, value.isAdult)
        writer.name("isInventory")
        nullableBooleanAdapter.toJson(writer, value.isInventory)
        writer.name("follow")
        booleanAdapter.toJson(writer, value.follow)
        writer.name("webViewUrl")
        nullableStringAdapter.toJson(writer, value.webViewUrl)
        writer.name("deepLink")
        nullableStringAdapter.toJson(writer, value.deepLink)
        writer.name("prev")
        nullableStringAdapter.toJson(writer, value.previous)
        writer.name("next")
        nullableStringAdapter.toJson(writer, value.next)
        writer.name("progress")
        longAdapter.toJson(writer, value.progress)
        writer.name("totalDuration")
        longAdapter.toJson(writer, value.totalDuration)
        writer.name("project")
        nullableStringAdapter.toJson(writer, value.project)
        writer.name("period")
        nullableStringAdapter.toJson(writer, value.period)
        writer.name("fieldPartner")
        nullableStringAdapter.toJson(writer, value.fieldPartner)
        writer.name("rulesURL")
        nullableStringAdapter.toJson(writer, value.rulesUrl)
        writer.name("giftContest")
        nullableListOfStringAdapter.toJson(writer, value.giftsContest)
        writer.name("nbVotes")
        nullableIntAdapter.toJson(writer, value.numberVotes)
        writer.name("vote")
        nullableBooleanAdapter.toJson(writer, value.vote)
        writer.name("dateTimeStart")
        nullableStringAdapter.toJson(writer, value.dateTimeStart)
        writer.name("dateTimeEnd")
        nullableStringAdapter.toJson(writer, value.dateTimeEnd)
        writer.name("dateTimeTop")
        nullableStringAdapter.toJson(writer, value.dateTimeTop)
        writer.name("premium")
        booleanAdapter.toJson(writer, value.premium)
        writer.name("subscribed")
        booleanAdapter.toJson(writer, value.subscribed)
        writer.name("support")
        nullableBooleanAdapter.toJson(writer, value.support)
        writer.name("contest")
        nullableStringAdapter.toJson(writer, value.contestId)
        writer.name("cta")
        nullableStringAdapter.toJson(writer, value.cta)
        writer.name("commentaryNumber")
        nullableIntAdapter.toJson(writer, value.numberComments)
        writer.name("commentaries")
        nullableListOfCommentAdapter.toJson(writer, value.comments)
        writer.name("subtitleOnTop")
        booleanAdapter.toJson(writer, value.subtitleOnTop)
        writer.name("shutterSpeedValue")
        nullableStringAdapter.toJson(writer, value.shutterSpeed)
        writer.name("displayTranslation")
        // Written with the non-null Boolean adapter, as on the read side, so this key never holds
        // null in the output.
        booleanAdapter.toJson(writer, value.displayTranslation)
        writer.name("seek")
        // seek can be written as null; when read back, that null key still sets seekSet and the
        // null is applied.
        nullableLongAdapter.toJson(writer, value.seek)
        writer.name("translatedText")
        nullableStringAdapter.toJson(writer, value.translatedText)
        writer.name("translatedTitle")
        nullableStringAdapter.toJson(writer, value.translatedTitle)
        writer.endObject()
    }
}
