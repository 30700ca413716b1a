namespace java io.e6.jdbc.service

struct CatalogResponse {
  1: string name,
  2: bool isDefault
}

struct ParameterValue {
  1: i32 index,
  2: string value,
  3: string type
}

struct TFieldInfo {
  1: string fieldName,
  2: string fieldType
}
