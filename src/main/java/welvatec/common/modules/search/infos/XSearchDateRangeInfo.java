package welvatec.common.modules.search.infos;

import welvatec.core.info.XDTO;

/** DTO only referenced by the unused existing XHashTagSearchFilterInfo; no fields known */
public class XSearchDateRangeInfo extends XDTO {

    private static final long serialVersionUID = 1L;

}
