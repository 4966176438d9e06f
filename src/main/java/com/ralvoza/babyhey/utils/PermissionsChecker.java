package com.ralvoza.babyhey.utils;

/** Only held in a field of WelcomeActivity, which never creates or uses it. */
public class PermissionsChecker {
}
