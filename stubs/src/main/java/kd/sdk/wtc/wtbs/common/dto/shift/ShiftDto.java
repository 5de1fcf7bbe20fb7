// Stand-in for the attendance SDK class kd.sdk.wtc.wtbs.common.dto.shift.ShiftDto.
package kd.sdk.wtc.wtbs.common.dto.shift;

/** A shift as the SDK hands it to extension plug-ins: id, number, name and whether it is a day off. */
public class ShiftDto {
    private long id;
    private String number;
    private String name;
    private boolean off;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isOff() {
        return off;
    }

    public void setOff(boolean off) {
        this.off = off;
    }
}
