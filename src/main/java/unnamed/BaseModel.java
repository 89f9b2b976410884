package unnamed;

/**
 * Base of the parsed reply rows (bank, account, payee, transfer, recipient).
 */
public class BaseModel {
}
