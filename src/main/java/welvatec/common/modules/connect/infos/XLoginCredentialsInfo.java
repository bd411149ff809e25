/*
 * Carries the user name and the password as plain strings.
 */
package welvatec.common.modules.connect.infos;

import welvatec.core.info.XDTO;

/** DTO; arg XConnectModule.login */
public class XLoginCredentialsInfo extends XDTO {

    private static final long serialVersionUID = 1L;

    public String UserName;
    public String UserPassword;
}
