/*
 * Declares no members; targeting keys and values live in the Keys and Values classes.
 */
package com.rentavik.lib.component.networkcomponent.greystripe;

public class GreystripeParameters$GreystripeTargeting {
}
