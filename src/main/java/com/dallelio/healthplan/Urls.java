package com.dallelio.healthplan;

public interface Urls {
    String YS_PLAN_WEB_SITE = "http://bbs.remindapp.example/static/plan";
    String GET_REMINDS = "http://api.remindapp.example/api/v1.0/reminds";
}
