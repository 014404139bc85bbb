/*
 * Declares no methods, so implementing it only marks a type.
 */
package com.ixtetix.flashloanpre.view;

public interface OnCusProgressBarListener {
}
