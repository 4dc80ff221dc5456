package com.evrivo.german_russian.deluxe;

import java.io.InputStream;

/**
 * Source of the resources served by ResourceServer
 */
public interface IResourceProvider {

    InputStream openResource(String fileName);

    String getMimeType();
}
