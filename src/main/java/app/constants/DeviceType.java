/*
 * Labels device platforms with one-byte codes from 1 to 5 and a text name for each.
 */
package app.constants;

public enum DeviceType {
        DEVICE_TYPE_IOS (1),
        DEVICE_TYPE_ANDROID (2),
        DEVICE_TYPE_WINDOWS (3),
        DEVICE_TYPE_MAC (4),
        DEVICE_TYPE_OTHER (5),;

        private final byte Code;

        /**
         * Narrowing to byte keeps codes 1 to 5 intact; a code above 127 would wrap to a negative
         * byte.
         */
        private DeviceType(int code)
        {
            this.Code = (byte) code;
        }

        /**
         * The switch uses the byte code, not the constant's name, so the label follows the code;
         * for example, DEVICE_TYPE_IOS (1) yields "IOS".
         */
        public String getLabel()
        {
            String typeString;
            switch (this.Code)
            {
                case 1:
                    typeString = "IOS";
                    break;
                case 2:
                    typeString = "ANDROID";
                    break;
                case 3:
                    typeString = "WINDOWS";
                    break;
                case 4:
                    typeString = "MAC";
                    break;
                // DEVICE_TYPE_OTHER, with code 5, takes this branch and yields "LINUX".
                case 5:
                    typeString = "LINUX";
                    break;
                default:
                    typeString = "OTHER";
                    break;
            }
            return typeString;
        }
        public byte getCode()
        {
            return this.Code;
        }
}
