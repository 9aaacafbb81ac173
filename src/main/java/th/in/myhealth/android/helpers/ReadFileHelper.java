/*
 * Reads a raw resource into a string and parses it with Gson into the type parameter T. An
 * optional type adapter, the app's value date pattern and RealmExclusionStrategy are applied.
 */
package th.in.myhealth.android.helpers;

import android.content.Context;
import android.content.res.Resources;
import android.support.annotation.RawRes;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Type;

import th.in.myhealth.android.managers.api.converters.RealmExclusionStrategy;

public class ReadFileHelper<T> {

    public ReadFileHelper() {

    }

    /**
     * Lines are appended without separators, so line breaks are dropped, which JSON tolerates. The
     * reader uses the platform default charset. On IOException the stack trace is printed and
     * whatever was read before it is returned.
     */
    public String readRawFile(Context context, @RawRes int raw) {
        Resources resources = context.getResources();
        InputStream inputStream = resources.openRawResource(raw);

        BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
        StringBuilder stringBuilder = new StringBuilder();

        try {
            String line;
            while ((line = reader.readLine()) != null) {
                stringBuilder.append(line);
            }
            inputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return stringBuilder.toString();
    }

    /**
     * A non-null adapter is registered for the same Type that is parsed, and null skips
     * registration.
     */
    public T parseRawJson(Context context, @RawRes int raw, Type type, T typeAdapter) {

        String json = this.readRawFile(context, raw);

        GsonBuilder gsonBuilder = new GsonBuilder();
        if (typeAdapter != null) {
            gsonBuilder = gsonBuilder.registerTypeAdapter(type, typeAdapter);
        }
        // Dates in the JSON must be in yyyy-MM-dd form to parse.
        gsonBuilder.setDateFormat(Constants.DATE_FORMATTER_VALUE);
        gsonBuilder.setExclusionStrategies(new RealmExclusionStrategy());
        Gson gson = gsonBuilder.create();
        return gson.fromJson(json, type);
    }

}
