/*
 * Collects form fields and named parameters for an upload; parameters keeps insertion order, while
 * formFields has no defined order.
 */
package com.dalviza.melribex.concurrent;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class UploadParams {
    public Map<String, String> formFields = new HashMap();
    public Map<String, Parameter> parameters = new LinkedHashMap();

    public static abstract class Parameter {
    }

    public static class FormParameter extends Parameter {
    }

    public static class FileParameter extends Parameter {
    }
}
