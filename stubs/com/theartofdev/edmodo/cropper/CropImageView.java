/*
 * Stand-in for the unserved image cropper (com.theartofdev.edmodo.cropper), named as the app's code names it: the
 * crop options. c_2 = the guidelines (ON shows them), b_2 = the crop shape.
 */
package com.theartofdev.edmodo.cropper;

public class CropImageView {

    public enum c_2 {OFF, ON_TOUCH, ON}

    public enum b_2 {RECTANGLE, OVAL}
}
