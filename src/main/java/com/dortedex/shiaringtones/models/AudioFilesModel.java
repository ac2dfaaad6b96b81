/*
 * Holds a reply from the API as a status code and a result that wraps a list of files. Callers
 * reach each file's fields through the getters, since the class has no setters.
 */
package com.dortedex.shiaringtones.models;

import java.util.List;

// the API's answer: {"code":200,"result":{"files":[{"name":..,"url":..,"duration":..}]}}
public class AudioFilesModel {

    private int code;
    private Result result;

    public int getCode() {
        return code;
    }

    public Result getResult() {
        return result;
    }

    public static class Result {
        /**
         * Stays null until something assigns it.
         */
        private List<File> files;

        public List<File> getFiles() {
            return files;
        }
    }

    public static class File {
        private String name;
        private String url;
        /**
         * Duration is kept as text, not as a number.
         */
        private String duration;

        public String getName() {
            return name;
        }

        public String getUrl() {
            return url;
        }

        public String getDuration() {
            return duration;
        }
    }
}
