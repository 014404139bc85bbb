/*
 * Extends EmailValidModel with a list of child entries, which starts empty rather than null.
 */
package com.galsanex.sdk.model;

import java.util.ArrayList;

public class EmailValidModelFather extends EmailValidModel {
    public ArrayList<EmailValidModel> operatorlist = new ArrayList<>();
}
