/*
 * Looks up resources of the app's own package by name at runtime through Resources.getIdentifier,
 * reads strings, dimensions, colors and raw streams from them, reflects over the generated
 * R$styleable class, and wraps FileStorage for file reads and writes. String lookups made without
 * a context go through resourceContext, which first applies Configuration.gameLanguage via
 * HiveContext.updateLocale. readXmlToJSON runs a SAX parse into the private SAXJsonParser handler.
 * That handler builds nested JSONObjects on a stack as elements open and close, and leaves the
 * finished tree in its json field.
 */
package com.galvivo.ui

import android.annotation.SuppressLint
import android.content.Context
import com.galvivo.core.Configuration
import com.galvivo.core.FileStorage
import com.galvivo.core.HiveContext
import com.galvivo.core.Logger
import com.galvivo.core.configuration.HiveTheme
import java.io.File
import java.io.InputStream
import javax.xml.parsers.SAXParser
import javax.xml.parsers.SAXParserFactory
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import org.xml.sax.Attributes
import org.xml.sax.SAXException
import org.xml.sax.SAXParseException
import org.xml.sax.helpers.DefaultHandler

@SuppressLint("DiscouragedApi")
object Resource {

    /**
     * Each read re-applies the configured game language before fetching the context, so strings
     * resolved through it follow the current language setting.
     */
    val resourceContext: Context
        get() {
            HiveContext.updateLocale(Configuration.gameLanguage)
            return HiveContext.getResourceContext()
        }

    fun getAnimId(context: Context, name: String): Int {
        return context.resources.getIdentifier(name, "anim", context.packageName)
    }

    fun getDrawableId(context: Context, name: String): Int {
        return context.resources.getIdentifier(name, "drawable", context.packageName)
    }

    fun getViewId(context: Context, name: String): Int {
        return context.resources.getIdentifier(name, "id", context.packageName)
    }

    fun getLayoutId(context: Context, name: String): Int {
        return context.resources.getIdentifier(name, "layout", context.packageName)
    }

    fun getStringId(context: Context, name: String): Int {
        return context.resources.getIdentifier(name, "string", context.packageName)
    }

    fun getDimenId(context: Context, name: String): Int {
        return context.resources.getIdentifier(name, "dimen", context.packageName)
    }

    fun getStyleId(context: Context, name: String): Int {
        return context.resources.getIdentifier(name, "style", context.packageName)
    }

    /**
     * Builds the style name from the theme: HiveDark with childStyle "Button" gives
     * "HiveColorDark.Button". A null or blank childStyle leaves just the theme name, and a name
     * with no matching style resolves to 0.
     */
    fun getHiveStyleId(context: Context, childStyle: String? = null): Int {
        var mainStyle = when(Configuration.hiveTheme) {
            HiveTheme.HiveLight -> "HiveColorLight"
            HiveTheme.HiveDark -> "HiveColorDark"
        }

        if (childStyle != null && childStyle.isNotBlank())
            mainStyle += ".$childStyle"

        return context.resources.getIdentifier(mainStyle, "style", context.packageName)
    }

    /**
     * Unlike getString, the id from getDimenId is not checked for 0 before it is passed on.
     */
    fun getDimensionPixelSize(context: Context, name: String): Int {
        val resId = getDimenId(context, name)
        return context.resources.getDimensionPixelSize(resId)
    }

    /**
     * Reflects over the app's generated R$styleable class and returns the static int array field
     * whose name equals name exactly. Any lookup or cast failure yields null.
     */
    fun getResourceDeclareStyleableIntArray(context: Context, name: String): IntArray? {
        try {
            val rclass = Class.forName("${context.packageName}.R\$styleable")
            val fields = rclass.fields
            for (it in fields)
            {
                if(it.name == name)
                {
                    return it.get(null) as IntArray
                }
            }
        }
        catch (e: Throwable){}
        return null
    }

    /**
     * Collects every R$styleable field whose name starts with name but is not name itself, such as
     * "Foo_bar" for name "Foo". A field that is not an Int fails the cast and stops the scan, and
     * the entries gathered so far are returned.
     */
    fun getResourceDeclareStyleableIntIndexArray(context: Context, name: String): HashMap<String, Int> {
        val currentMap = HashMap<String, Int>()
        try {
            // TypedArray로 꺼내줄 때 사용하는것은 R.java에 기록된 값이어야하고, 배열 내부의 Resource id는 xml경로 값이다.
            val rclass = Class.forName("${context.packageName}.R\$styleable")
            val fields = rclass.fields
            for (it in fields)
            {
                if(it.name != name && it.name.startsWith(name))
                {
                    currentMap[it.name] = it.get(null) as Int
                }
            }
        }
        catch (e: Throwable){}
        return currentMap
    }

    /**
     * Resolves against resourceContext, so the current game language applies.
     */
    fun getString(name: String): String? {
        return getString(resourceContext, name)
    }

    fun getString(context: Context, name: String): String? {
        val resId = getStringId(context, name)
        // getIdentifier returns 0 for an unknown name, so a missing string yields null instead of
        // an exception.
        return if(resId>0) context.resources.getString(resId) else null
    }

    fun getString(context: Context, name: String, vararg obj: Any): String? {
        val resId = getStringId(context, name)
        // obj fills the string's format placeholders, as in Resources.getString(int, Object...).
        return if(resId>0) context.resources.getString(resId, *obj) else null
    }

    fun getColorId(context: Context, name: String): Int {
        return context.resources.getIdentifier(name, "color", context.packageName)
    }

    fun getColor(context: Context, name: String): Int {
        val resId = getColorId(context, name)
        return context.resources.getColor(resId)
    }

    /**
     * defType lets the same lookup open a resource from another resource type. The result is null
     * when the name resolves to no id.
     */
    fun openRawResource(context: Context, name: String, defType: String = "raw"): InputStream? {
        val resId = context.resources.getIdentifier(name, defType, context.packageName)
        return if(resId>0) context.resources.openRawResource(resId) else null
    }

    /**
     * Checks only the app's private files directory, with fileName taken relative to it.
     */
    fun isExistFile(context: Context, fileName: String): Boolean {
        val sourceFile = File(context.filesDir, fileName)
        return FileStorage.isExistFile(sourceFile)
    }

    /**
     * Decodes the whole stream as UTF-8 text, and use closes the reader and the stream. Read
     * errors are logged and give null.
     */
    fun readFile(input: InputStream?): String? {
        if (input == null) return null
        try {
            return input.bufferedReader().use { it.readText() }
        } catch (e: Exception) {
            Logger.w("[Resource] readFile \ne: ${e.message}")
        }

        return null
    }

    /**
     * A missing file gives null; otherwise the result is whatever FileStorage.read returns.
     */
    fun readFile(sourceFile: File): ByteArray? {
        return if (sourceFile.exists()) FileStorage.read(sourceFile) else null
    }

    fun writeFile(targetFile: File, jsonObject: JSONObject): Boolean {
        return writeFile(targetFile, jsonObject.toString())
    }

    /**
     * Encodes the text as UTF-8 before writing. The result is FileStorage.write's success flag.
     */
    fun writeFile(targetFile: File, contents: String): Boolean {
        return FileStorage.write(targetFile, contents.toByteArray())
    }

    /**
     * Any parse or setup exception returns null, so callers cannot tell malformed XML apart from
     * other failures.
     */
    fun readXmlToJSON(input: InputStream): JSONObject? {
        try {
            val factory = SAXParserFactory.newInstance() // 파서 팩토리 생성
            factory.isNamespaceAware = true // 네임스페이스를 인식하는 파서 생성 (필요할 경우)
            // Do not resolve external entities
            try {
                factory.setFeature("http://xml.org/sax/features/external-general-entities", false)
                factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false)
            } catch (e: Exception) {
            }

            val saxParser: SAXParser = factory.newSAXParser() // 파서 생성
            val xmlHandler: SAXJsonParser = SAXJsonParser() // 핸들러 생성

            saxParser.parse(input, xmlHandler) // XML 파싱

            // json is the root object set by endDocument. The document element sits under its own
            // local name as the single key.
            return xmlHandler.json
        } catch (e: Exception) {
            return null
        }
    }

    fun openRawResource(context: Context, name: String): InputStream? {
        return openRawResource(context, name, "raw")
    }

    /**
     * Maps XML to JSON this way: attributes become keys prefixed with @, element text goes under
     * _text, and an element holding only text collapses to its trimmed string. Repeated sibling
     * tags turn into a JSONArray. The stack keeps the innermost open element at index 0.
     */
    private class SAXJsonParser : DefaultHandler() {
        internal var json = JSONObject() // 전체 XML JSON 객체
        internal var stack = ArrayList<JSONObject>() // 태그 계층 관리 스택

        fun attributeName(name: String): String {
            return "@$name" // 속성 이름 처리
        }

        /**
         * Resetting here lets a handler be reused across parses. The root placeholder receives the
         * document element in endElement.
         */
        override fun startDocument() { // 문서 시작
            stack = ArrayList() // 스택 초기화
            stack.add(0, JSONObject()) // 루트 객체 추가
        }

        @Throws(SAXException::class)
        override fun endDocument() { // 문서 종료
            json = stack.removeAt(0) // 루트 객체 저장
        }

        @Throws(SAXException::class)
        override fun startElement(uri: String?, localName: String?, qName: String?, attributes: Attributes?) {
            val element: JSONObject = JSONObject()

            if (attributes != null) {
                for (i in 0 until attributes.length) { // 모든 속성 처리
                    try {
                        element.put(attributeName(attributes.getLocalName(i)), attributes.getValue(i))
                    } catch (e: JSONException) {
                        Logger.w("[Resource] SAXJsonParser.startElement() \ne: ${e.message}")
                    }
                }
            }
            stack.add(0, element) // 새 객체 스택에 추가
        }

        @Throws(SAXException::class)
        override fun endElement(uri: String?, localName: String?, qName: String?) {
            // For example, <a x="1">hi</a> pops {"@x":"1","_text":"hi"} and keeps it whole, while
            // <b> hi </b> pops {"_text":" hi "} and becomes the string "hi". An element with
            // attributes and blank text loses the _text key.
            var element: Any = stack.removeAt(0)
            try {
                if ((element as JSONObject).has(TEXTKEY)) {
                    var text = element.getString(TEXTKEY).trim { it <= ' ' }
                    if (element.length() == 1) {
                        element = text
                    } else if (text.isEmpty()) {
                        element.remove(TEXTKEY)
                    }
                }
                // Keyed by localName, which the namespace-aware factory fills. The first
                // occurrence is stored directly, a second turns it into an array holding both, and
                // later ones append.
                if (!stack.get(0).has(localName)) {
                    stack.get(0).put(localName, element)
                } else {
                    val obj: Any = stack.get(0).get(localName)
                    if (obj is JSONArray) {
                        obj.put(element)
                    } else {
                        // Replaces the single value with a new array, then adds the old value
                        // before the new one so document order is kept.
                        stack.get(0).put(localName, JSONArray());
                        stack.get(0).getJSONArray(localName).put(obj);
                        stack.get(0).getJSONArray(localName).put(element);
                    }
                }
            } catch (e: JSONException) {
                Logger.w("[Resource] SAXJsonParser.endElement() \ne: ${e.message}")
            }
        }

        @Throws(SAXException::class)
        override fun characters(ch: CharArray?, start: Int, length: Int) {
            try {
                val properties = stack.get(0)
                val text = if (properties.has(TEXTKEY)) properties.getString(TEXTKEY) else ""
                properties.put(TEXTKEY, "$text${(if (ch != null) String(ch, start, length) else null)}")
            } catch (e: JSONException) {
                Logger.w("[Resource] SAXJsonParser.characters() \ne: ${e.message}")
            }
        }

        @Throws(SAXException::class)
        override fun warning(e: SAXParseException) {
            println("warning  e=" + e.message);
        }

        @Throws(SAXException::class)
        override fun error(e: SAXParseException) {
            System.err.println("error  e=" + e.message);
        }

        @Throws(SAXException::class)
        override fun fatalError(e: SAXParseException) {
            System.err.println("fatalError  e=" + e.message);
            throw e;
        }

        companion object {
            internal val TEXTKEY: String = "_text" // 텍스트 키
        }
    }
}
