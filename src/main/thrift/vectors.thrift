// The payloads that the Data union (Data.java) carries: vectors with a null mask, and constants.
namespace java io.e6x.query.engine.vectors

struct BoolData {
  1: list<bool> data,
  2: list<bool> nulls
}

struct Int32Data {
  1: list<i32> data,
  2: list<bool> nulls
}

struct Int64Data {
  1: list<i64> data,
  2: list<bool> nulls
}

// Days since the epoch.
struct DateData {
  1: list<i64> data,
  2: list<bool> nulls
}

struct Float32Data {
  1: list<double> data,
  2: list<bool> nulls
}

struct Float64Data {
  1: list<double> data,
  2: list<bool> nulls
}

struct VarcharData {
  1: list<string> data,
  2: list<bool> nulls
}

// Milliseconds since the epoch.
struct TimeData {
  1: list<i64> data,
  2: list<bool> nulls
}

struct BoolConstantData {
  1: bool data
}

// Days since the epoch.
struct DateConstantData {
  1: i64 data
}

struct NullConstantData {
}

struct NumericConstantData {
  1: double data
}

struct NumericDecimalConstantData {
  1: string data
}

struct TemporalIntervalConstantData {
  1: i64 data
}

// Milliseconds since the epoch.
struct TimeConstantData {
  1: i64 data
}

struct VarcharConstantData {
  1: string data
}
