package oracle.stellent.ridc.model;

import java.util.List;


/**
 * Interface defining a data result set object in the IDC model
 */
public interface DataResultSet {

    /**
     * Class representing an atomic unit of data field in a data result set.
     */
    class Field {

        /**
         * the name of the field
         */
        private String m_name = null;

        /**
         * the type of the field, default to String
         */
        private Type m_type = Type.STRING;

        /**
         * true if the field has a fixed length
         */
        private boolean m_isFixedLen = false;

        /**
         * If the field has a fixed length, the max length of the field
         */
        private int m_maxLen = 0;

        /**
         * the scale of the field
         */
        private int m_scale = 0;

        /**
         * Constructor
         *
         * @param name name of the field.
         */
        public Field ( String name ) {
            // Other attributes start as STRING, not fixed-length, with max length 0 (no limit) and
            // scale 0. The name is stored as given, including null.
            this.m_name = name;
        }

        /**
         * Get the name of the field
         *
         * @return the name of the field
         */
        public String getName() {
            return m_name;
        }

        /**
         * Set the name of the field
         *
         * @param name the name of the field
         */
        public void setName( String name ) {
            this.m_name = name;
        }

        /**
         * Get the datatype of the field
         *
         * @return the datatype of the field
         */
        public Type getType() {
            return m_type;
        }

        /**
         * Set the datatype of the field
         *
         * @param type the datatype of the field
         */
        public void setType( Type type ) {
            this.m_type = type;
        }

        /**
         * Return true if it is a fixed length field
         *
         * @return true if it is a fixed length field
         */
        public boolean isFixedLen() {
            return m_isFixedLen;
        }

        /**
         * Set if the field uses a fixed length
         *
         * @param fixedLen whether the field uses a fixed length
         */
        public void setFixedLen( boolean fixedLen ) {
            this.m_isFixedLen = fixedLen;
        }

        /**
         * Get the max length of the field, if it is a fixed length field
         *
         * @return the max length of the field, if it is a fixed length field. 0 if field has no limit.
         */
        public int getMaxLen() {
            return m_maxLen;
        }

        /**
         * Set the max length of the field, if it uses a fixed length.
         *
         * @param maxLen the max length of the field, if it uses a fixed length, 0 if no limit
         */
        public void setMaxLen( int maxLen ) {
            // Per the contract, 0 means no limit. The value is kept whether or not the field is
            // marked fixed-length.
            this.m_maxLen = maxLen;
        }

        /**
         * Get the scale of the field
         *
         * @return the scale of the field
         */
        public int getScale() {
            return m_scale;
        }

        /**
         * Set the scale of the field
         *
         * @param scale the scale of the field
         */
        public void setScale( int scale ) {
            this.m_scale = scale;
        }

        /**
         * Equality depends only on the name; type, fixed length, max length and scale are ignored.
         * So a DATE field and a STRING field with the same name are equal, and two fields with
         * null names are equal.
         */
        @Override
        public boolean equals( Object o ) {
            if ( this == o ) return true;
            if ( o == null || getClass() != o.getClass() ) return false;

            Field field = ( Field ) o;

            if ( m_name != null ? !m_name.equals( field.m_name ) : field.m_name != null ) return false;

            return true;
        }

        @Override
        public int hashCode() {
            // Matches equals by hashing only the name, with 0 for a null name. Because setName
            // changes the hash, a Field renamed while it sits in a hashed collection will no
            // longer be found there.
            return m_name != null ? m_name.hashCode() : 0;
        }

        /**
         * Enum defining the datatypes of a field.
         */
        public enum Type {

            /**
             * getTypeFromOrdinal depends on this declaration order: 0 is BOOLEAN, 5 is STRING and
             * 10 is DECIMAL. Reordering or inserting constants changes what every stored ordinal
             * decodes to, so new types belong at the end.
             */
            BOOLEAN, CHAR, INT, FLOAT, DATE, STRING, BINARY, MEMO, BLOB, CLOB, DECIMAL;

            public static Type getTypeFromOrdinal( int ordinal ) {

                // The valid range is 0 to values().length - 1, which is 0 to 10 with eleven
                // constants. Anything outside it throws IndexOutOfBoundsException with the
                // ordinal named in the message instead of the array's own exception.
                if ( ordinal < 0 || ordinal >= Type.values().length ) {
                    throw new IndexOutOfBoundsException( "Invalid result set field type ordinal: " + ordinal );
                }

                return values()[ordinal];
            }

        }

    }

    /**
     * Set the list of fields constituting the result set.
     *
     * @param fields list of fields in the result set.
     */
    public void setFields( List<Field> fields );

    /**
     * Add a field to the result set
     * @param field the field object
     * @param defaultFieldValue the field value to populate existing rows with
     */
    public void addField ( Field field, String defaultFieldValue );

    /**
     * Remove a field from the result set
     * @param name - the name of the field to remove
     */
    public void removeField( String name );

    /**
     * Add a row in the form of a List of Strings
     *
     * @param row the row data
     */
    public void addRow( List<String> row );

    /**
     * Add a row as a DataObject
     *
     * @param row the row Data
     */
    public void addRow( DataObject row );

    /**
     * Insert a row in the result set using a list of string values
     * @param row the row data contained within a list of string values
     * @param index the index of the row to insert at
     */
    public void insertRow ( List<String> row, int index );

    /**
     * Insert a row in the result set using a data object
     * @param row the row data contained within a data object
     * @param index the index of the row to insert at
     */
    public void insertRow ( DataObject row, int index );

    /**
     * Remove a row from the result set using the index of the row
     * @param rowIndex the index of the row to be removed, 0 based
     */
    public void removeRow( int rowIndex );

    /**
     * Get the list of fields for the result set
     *
     * @return the list of fields for the result set
     */
    public List<Field> getFields();

    /**
     * Get a Field from the result set by its index.
     *
     * @param index the index of the field
     * @return the field in the result set
     */
    public Field getField( int index );

    /**
     * Get a field from the result set using the name.
     *
     * @param name name of the field to retrieve
     * @return the field from the resultset
     */
    public Field getField( String name );

    /**
     * Check if the result set has a specific field, using the field name.
     *
     * @param name name of the field
     * @return true if the field is in the ResultSet.
     */
    public boolean hasField( String name );

    /**
     * Get a list of all rows in the result set
     *
     * @return a list of all rows in the result set
     */
    public List<DataObject> getRows();

}
