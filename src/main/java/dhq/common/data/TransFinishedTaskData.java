package dhq.common.data;

/** TODO-DOC class (e.g. ) */
public class TransFinishedTaskData {
}
