/*
 * Parses and represents a sort request written as "field" or "field:order", where order is asc or
 * desc. valueOf builds instances from request text, toString writes the same form back, and equals
 * and hashCode compare both field and order.
 */
package oracle.webcenter.sync.rest;

import oracle.webcenter.sync.exception.InvalidRequestException;

import org.apache.commons.lang3.Validate;

public final class OrderByParam {
    
    private final String m_fieldName;
    private final Order m_sortOrder;
    
    public static final String orderBy = "orderBy";
    
    /**
     * Returns null for null input and defaults to ascending when there is no colon, so "title"
     * gives title:asc and "title:desc" gives title:desc.
     */
    public static OrderByParam valueOf(String orderByStr) throws InvalidRequestException {
        if (orderByStr == null) 
            return null;
        
        Order order = Order.asc;
        try {
            int index = orderByStr.indexOf(':');
            if (index > 0) {
                // The enum lookup is exact and case-sensitive, so "title:DESC" or "title:" throws
                // IllegalArgumentException, which the catch below turns into
                // InvalidRequestException.
                order = Order.valueOf(orderByStr.substring(index+1));
                orderByStr = orderByStr.substring(0,index);
            }
            else if (index == 0) {
                // A leading colon, as in ":desc", leaves no field name and is rejected through the
                // same catch.
                throw new IllegalArgumentException();
            }
        } catch (IllegalArgumentException ne) {
            throw new InvalidRequestException();
        }
        
        return new OrderByParam(orderByStr, order);
    }
    
    public OrderByParam(String fieldName, Order sortOrder) {
        Validate.notNull(fieldName, "Missing sort field");
        Validate.notNull(sortOrder, "Missing sort order");
        m_fieldName = fieldName;
        m_sortOrder = sortOrder;
    }

    public String getFieldName() {
        return m_fieldName;
    }
    
    public Order getSortOrder() {
        return m_sortOrder;
    }
    
    public enum Order {
        asc,
        desc
    }

    @Override
    public String toString() {
        return m_fieldName + ":" + m_sortOrder.toString();
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        
        if (!(obj instanceof OrderByParam))
            return false;
        
        OrderByParam that = (OrderByParam) obj;
        return (this.m_sortOrder == that.m_sortOrder && this.m_fieldName.equals(that.m_fieldName));
    }

    @Override
    public int hashCode() {
        int hash = m_sortOrder.hashCode();
        return 31 * hash + m_fieldName.hashCode();
    }
    
    
}
