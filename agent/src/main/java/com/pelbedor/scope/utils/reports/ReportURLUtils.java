/*
 * Joins an endpoint and an agent id into a results URL, adding a slash only when needed: "api" and
 * "a1" give "api/external/v1/results/a1".
 */
package com.pelbedor.scope.utils.reports;

public enum ReportURLUtils {
    INSTANCE;

    public String getReportURL(String apiEndpoint, String agentId){
        return new StringBuilder().append(apiEndpoint)
                .append(apiEndpoint.endsWith("/") ? "" : "/")
                .append("external/v1/results/")
                .append(agentId)
                .toString();
    }

}
