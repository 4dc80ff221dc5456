package com.evrivo.german_russian.deluxe.translation;

public enum TranslationStyledBlock$StyledBlockType {
    BlockTypeText,
    BlockTypePhonetic,
    BlockTypeMetaData,
    BlockTypeMorphoNoPressed
}
