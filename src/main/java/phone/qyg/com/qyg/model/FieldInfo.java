package phone.qyg.com.qyg.model;

import java.util.List;

/**
 * Booking grid data: time slots, dates, and a list of slot lists.
 */
public class FieldInfo {
    public List<FieldPrice> subTimeArray;
    public List<FieldPlace> dateArray;
    public List<List<FieldPrice>> dateSubtimeArray;
}
