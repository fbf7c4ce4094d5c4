package org.garrorio.app.bean;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.gson.TypeAdapter;
import com.google.gson.annotations.JsonAdapter;
import com.google.gson.annotations.SerializedName;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.io.Serializable;

/**
 * 服务器返回的数据外壳: {"code":..,"message":..,"data":<json>}
 */
public class BaseInfo implements Serializable {
    private static final long serialVersionUID = 1;
    /**
     * 200 is success. The cart also reads 201 as an empty cart.
     */
    @SerializedName("code")
    private int code;
    @SerializedName("message")
    private String message;
    /**
     * The payload as JSON text: an object or array stays JSON, a string or number is its plain
     * text. Callers parse it with Gson themselves.
     */
    @SerializedName("data")
    @JsonAdapter(RawJsonAdapter.class)
    private String data;

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public String getData() {
        return data;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setData(String data) {
        this.data = data;
    }

    /**
     * Reads any JSON value into its text.
     */
    static class RawJsonAdapter extends TypeAdapter<String> {
        @Override
        public void write(JsonWriter out, String value) throws IOException {
            out.value(value);
        }

        @Override
        public String read(JsonReader in) throws IOException {
            JsonElement element = JsonParser.parseReader(in);
            return element.isJsonPrimitive() ? element.getAsString() : element.toString();
        }
    }
}
