/* Stand-in for Umeng update's UpdateResponse: the details of a new version; never made here, as there is no update. */
package com.umeng.update;

/** A new version's details. */
public class UpdateResponse {
}
