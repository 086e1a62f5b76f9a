/*
 * Reply to a download deletion, carrying only the shared BaseResult fields.
 */
package com.lanleria.xquestbase.online.Entity;

public class DeleteDownloadResult extends BaseResult {
}
