/*
 * Carries one flag for whether new mentions exist; its primitive default is false.
 */
package welvatec.common.modules.mentions.infos;

import welvatec.core.info.XDTO;

/** DTO; ret XMentionsModule.checkNewMentions */
public class XMentionsCheckInfo extends XDTO {

    private static final long serialVersionUID = 1L;

    public boolean NewMentionsPresent;
}
