// Stand-in for the TNK Pub SDK's AdError (not served): the results of an ad request.
package com.tnkfactory.ad;

public enum AdError {
    NO_ERROR,
    FAIL_NO_AD,
    FAIL_NO_IMAGE,
    FAIL_SYSTEM,
    FAIL_INCORRECT_PLACEMENT,
    FAIL_SCREEN_ORIENTATION,
    FAIL_TEST_DEVICE_NOT_REGISTERED
}
