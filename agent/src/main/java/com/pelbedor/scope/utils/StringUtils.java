package com.pelbedor.scope.utils;

/**
 * The agent's name for commons-lang StringUtils.
 */
public class StringUtils extends org.apache.commons.lang3.StringUtils {
}
