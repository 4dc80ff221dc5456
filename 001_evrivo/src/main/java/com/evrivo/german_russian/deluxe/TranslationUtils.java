package com.evrivo.german_russian.deluxe;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;

public final class TranslationUtils {
    private static Bitmap cachedPlaceholder;

    public static Bitmap loadPlaceholder(Resources resources) {
        if (cachedPlaceholder == null) {
            cachedPlaceholder = BitmapFactory.decodeResource(resources, R.drawable.no_image);
        }
        return cachedPlaceholder;
    }

    public static String encodeToBase64(Bitmap bitmap) {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 0, stream);
        return com.evrivo.german_russian.deluxe.Base64.encode(stream.toByteArray());
    }

    public static boolean isSeparator(char c) {
        return Character.isWhitespace(c)
                || (c == ' ' || c == '\n' || c == '\t')
                || (c == '.' || c == ',' || c == '!' || c == '?')
                || (c == ';' || c == ':')
                || (c == '(' || c == ')')
                || c == '~'
                || c == '/'
                || (c == '[' || c == ']' || c == '<' || c == '>')
                || c == 160
                || c == 8226 || c == 183
                || c == 12539 || c == 65440 || c == '\''
                || c == 8217 || c >= 12288 && c <= 12320 || c >= 65281
                && c <= 65295 || c >= 65306 && c <= 65312 || c >= 65339
                && c <= 65344 || c >= 65371 && c <= 65381 || c >= 65504
                && c <= 65518;
    }

    public static boolean isSimpleSeparator(char c) {
        return Character.isWhitespace(c)
                || (c == ' ' || c == '\n' || c == '\t')
                || (c == '.' || c == ',' || c == '!' || c == '?')
                || (c == ';' || c == ':')
                || c == '~'
                || c == '/'
                || c == '|'
                || c == '\u0301';
    }

    public static boolean isLineBreakChar(char c) {
        return Character.isWhitespace(c)
                || (c == '\n' || c == '\t')
                || (c == '!' || c == '?')
                || (c == ';')
                || c == '~'
                || c == '/'
                || (c == '<' || c == '>');
    }

    public static boolean isCombiningMark(char c) {
        return c >= '\u0300' && c <= '\u036F';
    }
}
