/*
 * Applies settings from the Aoss2Preference.xml asset to objects supplied by the caller, using
 * reflection. loadPreferences first recurses once with the model name "default", so default values
 * are applied first and the requested model's values then override them. It streams the XML with a
 * pull parser. For each start tag it picks the preference object whose class name ends with the
 * tag name. If the tag lies inside a General element, or inside a Target element whose model
 * attribute matches, each attribute goes to setPropertyValue, which finds a setter named "set"
 * plus the attribute name and converts the text to that setter's parameter type.
 */
package jp.belviren.aoss.util;

import android.content.Context;
import android.util.Xml;

import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * AOSS2用の設定ファイルを読み込み、設定を反映するクラス。
 */
public final class Aoss2PreferenceLoader {
    /**
     * Asset name, opened through the context's AssetManager on every loadPreferences call,
     * including the recursive default pass.
     */
    private final String preferenceFileName = "Aoss2Preference.xml";
    private final String generalTag 		= "General";
    private final String targetTag 			= "Target";
    private final String modelAttribute 	= "model";
    /**
     * Model key whose settings are read before any other model's; when loadPreferences is called
     * with this key it does not recurse again.
     */
    private final String defaultKey 		= "default";
    /**
     * Set only by the constructor and read for its assets in every pass, so it must not be null
     * when loadPreferences runs.
     */
    private Context context = null;

    /**
     * Aoss2PreferenceLoaderのコンストラクタ
     *
     * @param context AssetManagerを取得する為のコンテキスト
     */
    public Aoss2PreferenceLoader(Context context) {
        this.context = context;
    }

    /**
     * 指定された型で指定されたメソッドを呼び出すメソッド
     *
     * @param target セットするオブジェクト
     * @param methods セットするメソッド(配列で存在可能性がある)
     * @param attributeName 属性名(ここからメソッドを決定)
     * @param data セットする文字列
     */
    private static void setPropertyValue(Object target, Method[] methods, String attributeName, String data) {
        // A leading 0x or 0X switches to hex: "0x1F" gives value "1F" with radix 16, so an int
        // setter receives 31, while "31" keeps radix 10 and gives the same 31. Boolean and String
        // setters receive the text with the prefix stripped.
        boolean isHex = false;

        try{
            isHex = data.toLowerCase().startsWith("0x");
            int sub = isHex ? 2 : 0;
            String value = isHex ? data.substring(sub) : data;
            int radix = isHex ? 16 : 10;

            for (Method m : methods) {
                // Setter names are compared case-insensitively, so attribute "ssid" finds setSsid.
                // Only the first method with that name is tried, because of the break below, even
                // when overloads with other parameter types exist.
                if (m.getName().equalsIgnoreCase("set" + attributeName) ) {
                    // パラメータクラス
                    Class<?>[] parameter = m.getParameterTypes();

                    // 型を判定
                    Object obj = null;
                    // Only the first parameter type is examined. Types other than the five handled
                    // here leave obj null, and the attribute is skipped without a log entry.
                    if (parameter[0] == int.class) {

                        // int型
                        obj = Integer.parseInt(value, radix);
                    }
                    else if (parameter[0] == short.class) {

                        // short型
                        obj = Short.parseShort(value, radix);
                    }
                    else if (parameter[0] == boolean.class) {

                        // boolean型
                        obj = Boolean.parseBoolean(value);
                    }
                    else if (parameter[0] == long.class) {

                        // long型
                        obj = Long.parseLong(value, radix);
                    }
                    else if (parameter[0] == String.class) {

                        // String型
                        obj = value;
                    }

                    if (obj != null) {
                        // Reflection unboxes the boxed Integer, Short, Long or Boolean to match a
                        // primitive parameter.
                        m.invoke(target, obj);
                    }
                    break;
                }
            }
        }
        catch (IllegalAccessException e) {

            AossLog.logWarn("invoke method error.",e);
        }
        catch (InvocationTargetException e) {

            AossLog.logWarn("invoke method error.",e);
        }
        catch (NumberFormatException e) {

            // Non-numeric text, or a number out of range for the type (for example "0x10000" for a
            // short setter), lands here. Only this attribute is lost; the caller still passes the
            // tag's remaining attributes.
            AossLog.logWarn("The description of the Aoss2Preference.xml may be wrong.",e);
        }
    }

    /**
     * タグのmodel属性が指定されたモデル名と一致するかを判定する
     *
     * @param parser 設定ファイルをパースするオブジェクト
     * @param modelName 検索するモデル名
     * @return 指定されたモデル名と一致するmodel属性がある場合はtrue
     */
    private static boolean matchesModel(XmlPullParser parser, String modelName) {
        // 処理対象かどうかを確認
        boolean match = false;
        int modelCount = parser.getAttributeCount();
        for (int modelIndex = 0; modelIndex < modelCount; modelIndex++) {
            // Matches the literal attribute name "model" exactly and case-sensitively, so a Target
            // tag without that attribute never matches.
            if ("model".equals(parser.getAttributeName(modelIndex)) &&
                    modelName.equals(parser.getAttributeValue(modelIndex))) {
                match = true;
                break;
            }
        }
        return match;
    }

    /**
     * モデル毎の設定をXmlから読み込む
     *
     * @param modelName モデル名
     * @param preferences 設定を反映するオブジェクト群
     */
    public final int loadPreferences(String modelName, Object[] preferences) {
        // The recursion runs the whole parse for "default" before the requested model's parse
        // below. A key set in both Targets therefore ends with the model's value, and attributes
        // under General are applied in both passes.
        if (defaultKey.equals(modelName) == false) {
            // 最初にデフォルトの設定を読み込む
            loadPreferences(defaultKey, preferences);
        }

        XmlPullParser parser = Xml.newPullParser();

        // try-with-resources closes the reader and the asset stream even when parsing throws.
        try (InputStreamReader reader = new InputStreamReader(context.getAssets().open(preferenceFileName))) {
            parser.setInput(reader);

            // 読み込み開始
            int eventType = parser.getEventType();
            Object object = null;
            Method[] methods = null;

            // generalTarget stays true from a General start tag until its end tag, so every nested
            // tag is applied whatever the model. matchedTarget does the same for a Target whose
            // model matched.
            boolean generalTarget = false;
            boolean matchedTarget = false;

            while (eventType != XmlPullParser.END_DOCUMENT) {

                switch (eventType) {
                    case XmlPullParser.START_DOCUMENT:
                        break;
                    case XmlPullParser.START_TAG:
                        String localName = parser.getName();

                        if (generalTag.equals(localName)) {
                            // 共通設定部分の読み込み
                            generalTarget = true;
                        }
                        // Recomputed at each Target start tag, so a Target that does not match
                        // clears a match left by an earlier one.
                        if (targetTag.equals(localName)) {
                            // モデル毎の設定読み込み
                            matchedTarget = matchesModel(parser, modelName);
                        }

                        // タグ名に対応するオブジェクトの取得
                        object = null;
                        // Picks the object whose class name ends with the tag name, so tag
                        // "AossInfo" matches jp.belviren.aoss.value.AossInfo. If several objects
                        // match, the last in the array wins.
                        for (Object o : preferences) {

                            String oName = o.getClass().getName();
                            if (oName.endsWith(localName)){
                                object = o;
                            }
                        }
                        // The General and Target tags themselves also go through this lookup, so
                        // their own attributes, such as model, are set only on an object whose
                        // class name ends with that tag name.
                        if ((generalTarget || matchedTarget) && object != null) {
                            // 動的アクセス可能なメソッドをリストします
                            methods = object.getClass().getMethods();

                            // メソッドの呼び出し
                            for (int attrIndex = 0; attrIndex < parser.getAttributeCount(); attrIndex++) {

                                // 対応したメソッドを取得してvalueをセットする
                                setPropertyValue(object, methods,
                                        parser.getAttributeName(attrIndex), parser.getAttributeValue(attrIndex));
                            }
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        String name = parser.getName();
                        if (generalTag.equals(name)) {
                            generalTarget = false;
                        }
                        if (targetTag.equals(name)) {
                            matchedTarget = false;
                        }
                        break;
                }
                eventType = parser.next();
            }
        } catch (IOException e) {

            // A read or parse failure ends this pass early. Objects keep whatever earlier tags had
            // already set.
            AossLog.logError("Aoss2Preference.xml error.", e);
        } catch (XmlPullParserException e) {

            AossLog.logError("Aoss2Preference.xml error.", e);
        }
        // Returns 0 whether or not loading succeeded.
        return 0;
    }
}
