package com.evrivo.german_russian.deluxe.translation.builder;

public enum HtmlBuilder$FormattedMode {
    MODE_NORMAL,
    MODE_CUSTOM_FONT
}
