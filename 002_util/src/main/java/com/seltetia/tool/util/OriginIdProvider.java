package com.seltetia.tool.util;

/**
 * Provides id of origin of any datum
 */
public interface OriginIdProvider {

    public String getOriginId();
}
