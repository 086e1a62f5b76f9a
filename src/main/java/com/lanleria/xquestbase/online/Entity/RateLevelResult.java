/*
 * Reply to a rating, carrying only the shared BaseResult fields.
 */
package com.lanleria.xquestbase.online.Entity;

public class RateLevelResult extends BaseResult {
}
