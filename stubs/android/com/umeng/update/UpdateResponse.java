// Stand-in for the Umeng update SDK (no update is ever available): what a check found; there is never one.
package com.umeng.update;

public class UpdateResponse {
}
