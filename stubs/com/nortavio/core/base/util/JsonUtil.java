// Stand-in for JsonUtil of the maker's unpublished nortavio-core: only the member nortavio-spring calls.
package com.nortavio.core.base.util;

import com.fasterxml.jackson.databind.ObjectMapper;

public final class JsonUtil {

    private static final ObjectMapper MAPPER = new ObjectMapper().findAndRegisterModules();

    public static ObjectMapper mapper() {
        return MAPPER;
    }
}
