// Stand-in for the attendance base services class kd.wtc.wtbs.common.model.evaluation.DateTypeModel.
package kd.wtc.wtbs.common.model.evaluation;

/** A date type (wtbd_datetype row) of a roster day. */
public class DateTypeModel {
    private Long id;
    private String name;
    private DateAttribute dateAttribute;

    public DateTypeModel() {
    }

    public DateTypeModel(Long id, String name, DateAttribute dateAttribute) {
        this.id = id;
        this.name = name;
        this.dateAttribute = dateAttribute;
    }

    public Long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public DateAttribute getDateAttribute() {
        return dateAttribute;
    }
}
