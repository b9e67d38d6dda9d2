// Stand-in for the Umeng social SDK (sign-in and sharing through QQ, WeChat and Weibo): the error an auth listener may receive (the stand-in never raises it).
package com.umeng.socialize.exception;

public class SocializeException extends Exception {
}
