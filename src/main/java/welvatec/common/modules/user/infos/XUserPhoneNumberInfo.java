/*
 * Pairs a label name with a phone number, both stored as plain strings.
 */
package welvatec.common.modules.user.infos;

import welvatec.core.info.XDTO;

/** DTO (public fields, gson) */
public class XUserPhoneNumberInfo extends XDTO {

    private static final long serialVersionUID = 1L;

    public String Name;
    public String Number;
}
