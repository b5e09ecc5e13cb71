/*
 * Gives Room pairs of methods to store and read columns. Both string lists and
 * ChatMessage.MessageComponent become Gson JSON text, and one shared Gson serves every call.
 */
package org.galsavik.meet.db;

import androidx.room.TypeConverter;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;

import org.galsavik.meet.chat.model.ChatMessage;

/**
 * Keeps the database's list and message-part columns as JSON text.
 */
public class Converters {
    private static final Gson GSON = new Gson();

    @TypeConverter
    public static String fromList(List<String> list) {
        return GSON.toJson(list);
    }

    @TypeConverter
    public static List<String> toList(String json) {
        // The TypeToken keeps the element type that erasure would lose, so Gson builds a
        // List<String>. A null column gives back null.
        return GSON.fromJson(json, new TypeToken<List<String>>() {
        }.getType());
    }

    @TypeConverter
    public static String fromComponent(ChatMessage.MessageComponent component) {
        return GSON.toJson(component);
    }

    @TypeConverter
    public static ChatMessage.MessageComponent toComponent(String json) {
        return GSON.fromJson(json, ChatMessage.MessageComponent.class);
    }
}
