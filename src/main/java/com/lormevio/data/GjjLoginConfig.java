/*
 * Holds the housing-fund login configuration read from a server reply: a status code and
 * description wrapping one results object. The results give the city name and code, a maintainflag
 * value, a hint with its link, and an invoke URL. They also hold three lists: login
 * configurations, each with a name, a parameter and its input fields; help questions with links;
 * and common-question entries with title, summary and link. Every class here is a plain holder
 * marked @JsonObject, and only getInvokeurl changes a value on the way out.
 */
package com.lormevio.data;

import com.lormevio.nets.JsonObject;
import com.lormevio.utils.Utility;

import java.util.List;

/**
 * 公积金的配置信息，包括一些查询流程和所有查询方式配置，还有问答题等。
 */
@JsonObject
public class GjjLoginConfig {

    /**
     * Status code of the reply; as an int it reads 0 when never set.
     */
    private int code;
    private String desc;
    /**
     * Null until setResults runs; nothing here creates a default.
     */
    private ResultsEntity results;

    public void setCode(int code) {
        this.code = code;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public void setResults(ResultsEntity results) {
        this.results = results;
    }

    public int getCode() {
        return code;
    }

    public String getDesc() {
        return desc;
    }

    public ResultsEntity getResults() {
        return results;
    }

    /**
     * 返回公积金的流程配置信息
     */
    @JsonObject
    public static class ResultsEntity {

        private String locname; /*当前公积金城市*/
        private String maintainflag;
        private String confighint;
        private String confighintlink;
        private String addressCode; /*城市获取公积金流程的城市编码*/
        private String invokeurl;

        /**
         * The list getters below return the stored list itself, not a copy, so a caller's changes
         * to it show up in this object; each list stays null until its setter runs.
         */
        private List<ConfigEntity> config;
        private List<QuestionsEntity> questions;
        private List<RegardsEntity> regards;

        public String getLocname() {
            return locname;
        }

        public void setLocname(String locname) {
            this.locname = locname;
        }

        public void setMaintainflag(String maintainflag) {
            this.maintainflag = maintainflag;
        }

        public void setConfighint(String confighint) {
            this.confighint = confighint;
        }

        public void setConfighintlink(String confighintlink) {
            this.confighintlink = confighintlink;
        }

        public void setAddressCode(String addressCode) {
            this.addressCode = addressCode;
        }

        public void setInvokeurl(String invokeurl) {
            this.invokeurl = invokeurl;
        }

        public void setConfig(List<ConfigEntity> config) {
            this.config = config;
        }

        public void setQuestions(List<QuestionsEntity> questions) {
            this.questions = questions;
        }

        public void setRegards(List<RegardsEntity> regards) {
            this.regards = regards;
        }

        public String getMaintainflag() {
            return maintainflag;
        }

        public String getConfighint() {
            return confighint;
        }

        public String getConfighintlink() {
            return confighintlink;
        }

        public String getAddressCode() {
            return addressCode;
        }

        /**
         * Returns the stored URL passed through Utility.fillUrlEx while the field keeps the raw
         * value, so copying with setInvokeurl(getInvokeurl()) would apply fillUrlEx a second time.
         */
        public String getInvokeurl() {
            return Utility.fillUrlEx(invokeurl);
        }

        public List<ConfigEntity> getConfig() {
            return config;
        }

        public List<QuestionsEntity> getQuestions() {
            return questions;
        }

        public List<RegardsEntity> getRegards() {
            return regards;
        }

        /**
         * 返回常见问题的内容。
         */
        @JsonObject
        public static class RegardsEntity {

            private String rtitle;
            private String rsummary;
            private String rlink;

            public String getRtitle() {
                return rtitle;
            }

            public void setRtitle(String rtitle) {
                this.rtitle = rtitle;
            }

            public String getRsummary() {
                return rsummary;
            }

            public void setRsummary(String rsummary) {
                this.rsummary = rsummary;
            }

            public String getRlink() {
                return rlink;
            }

            public void setRlink(String rlink) {
                this.rlink = rlink;
            }
        }

        /**
         * 返回公积金的帮助问题，包括标题和链接
         */
        @JsonObject
        public static class QuestionsEntity {

            private String ques;
            private String qlink;

            public void setQues(String ques) {
                this.ques = ques;
            }

            public void setQlink(String qlink) {
                this.qlink = qlink;
            }

            public String getQues() {
                return ques;
            }

            public String getQlink() {
                return qlink;
            }
        }

        /**
         * 返回公积金的流程封装，包括名称和参数，以及输入的内容
         */
        @JsonObject
        public static class ConfigEntity {

            private String lname;
            private String lparam;
            /**
             * One entry per input field of this configuration; null when setInput was never
             * called, and getInput hands back this same list.
             */
            private List<InputEntity> input;

            public void setLname(String lname) {
                this.lname = lname;
            }

            public void setLparam(String lparam) {
                this.lparam = lparam;
            }

            public void setInput(List<InputEntity> input) {
                this.input = input;
            }

            public String getLname() {
                return lname;
            }

            public String getLparam() {
                return lparam;
            }

            public List<InputEntity> getInput() {
                return input;
            }

            /**
             * 输入流程的框架
             */
            @JsonObject
            public static class InputEntity {

                /**
                 * Each of the five strings is stored and returned untouched, with no defaulting or
                 * trimming, so an unset one reads null.
                 */
                private String paramname;
                private String paramsubmit;
                private String paramsubmit_reflection;
                private String hint;
                private String value;

                public void setParamname(String paramname) {
                    this.paramname = paramname;
                }

                public void setParamsubmit(String paramsubmit) {
                    this.paramsubmit = paramsubmit;
                }

                public void setParamsubmit_reflection(String paramsubmit_reflection) {
                    this.paramsubmit_reflection = paramsubmit_reflection;
                }

                public void setHint(String hint) {
                    this.hint = hint;
                }

                public void setValue(String value) {
                    this.value = value;
                }

                public String getParamname() {
                    return paramname;
                }

                public String getParamsubmit() {
                    return paramsubmit;
                }

                public String getParamsubmit_reflection() {
                    return paramsubmit_reflection;
                }

                public String getHint() {
                    return hint;
                }

                public String getValue() {
                    return value;
                }
            }
        }
    }

    /**
     * Concatenates the three top-level fields. ResultsEntity has no toString of its own, so
     * results prints in Object's default class-and-hash form and the nested lists are not shown.
     */
    @Override
    public String toString() {
        return "GjjLoginConfig{" +
                "code=" + code +
                ", desc='" + desc + '\'' +
                ", results=" + results +
                '}';
    }
}
