/*
 * Holds a single flag for whether one user session is active.
 */
package welvatec.common.modules.user.infos;

import welvatec.core.info.XDTO;

/** DTO (public fields, gson) */
public class XUserSessionInfo extends XDTO {

    private static final long serialVersionUID = 1L;

    public boolean SessionActive;
}
