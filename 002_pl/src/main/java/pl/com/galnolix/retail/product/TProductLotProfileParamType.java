/*
 * Names the four description slots a lot profile can carry.
 */
package pl.com.galnolix.retail.product;

enum TProductLotProfileParamType {

    DESCRIPTION1,
    DESCRIPTION2,
    DESCRIPTION3,
    DESCRIPTION4
}
