CREATE TABLE IF NOT EXISTS notify_data (
    id BIGSERIAL PRIMARY KEY,
    event VARCHAR(255) NOT NULL,
    notify_key VARCHAR(255),
    notify_value TEXT,
    listener VARCHAR(255),
    create_time TIMESTAMP NOT NULL DEFAULT CURRENT_TIMESTAMP
);
