package com.evrivo.german_russian.deluxe.translation.builder;

public interface IBuilder {

}
