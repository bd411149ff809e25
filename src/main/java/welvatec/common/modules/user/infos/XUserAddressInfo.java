/*
 * Postal address as six free-text strings: two address lines plus city, state, zip code and
 * country, none of them validated.
 */
package welvatec.common.modules.user.infos;

import welvatec.core.info.XDTO;

/** DTO (public fields, gson) */
public class XUserAddressInfo extends XDTO {

    private static final long serialVersionUID = 1L;

    public String Line1;
    public String Line2;
    public String City;
    public String State;
    public String ZipCode;
    public String Country;
}
