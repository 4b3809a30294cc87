package com.dallelio.healthplan;

/**
 * Addresses of the plan web page that YsPlanActivity loads and of the reminders endpoint.
 */
public interface Urls {
    String YS_PLAN_WEB_SITE = "https://bbs.remindapp.example/static/plan";
    String GET_REMINDS = "https://api.remindapp.example/api/v1.0/reminds";
}
